package com.norsavo.phoenixcrates.sdk.utilities;

import java.lang.invoke.MethodType;

/**
 * Primitive classes and their wrappers.
 */
public final class Primitives {

    private Primitives() {
    }

    /**
     * The wrapper of a primitive class (int gives Integer); any other class is returned as is.
     */
    @SuppressWarnings("unchecked")
    public static <T> Class<T> wrap(Class<T> type) {
        if (type == null || !type.isPrimitive()) return type;
        return (Class<T>) MethodType.methodType(type).wrap().returnType();
    }
}
