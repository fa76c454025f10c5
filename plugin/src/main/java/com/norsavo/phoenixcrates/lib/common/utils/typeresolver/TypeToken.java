package com.norsavo.phoenixcrates.lib.common.utils.typeresolver;

import java.lang.reflect.Type;

/**
 * Assignability between generic types, compared by their raw classes.
 */
public final class TypeToken {

    private TypeToken() {
    }

    /**
     * Whether a value of type {@code from} can be assigned to {@code to}: isAssignableFrom(Set,
     * HashSet) is true, isAssignableFrom(HashSet, Set) is false.
     */
    public static boolean isAssignableFrom(Type to, Type from) {
        return TypeResolver.resolveClass(to).isAssignableFrom(TypeResolver.resolveClass(from));
    }
}
