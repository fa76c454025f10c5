/*
 * Computes raw classes and the generic supertypes a class really extends. reify starts find at the
 * implementation, and find walks the superclass first, then each interface, depth first. Along the
 * way, each parameterized supertype's variables are bound to its arguments, after substituting
 * bindings gathered lower down. Each branch gets its own copy of the bindings. Variables nothing
 * binds remain TypeVariables in the result.
 */
package com.norsavo.phoenixcrates.lib.common.utils.typeresolver;

import java.lang.invoke.MethodType;
import java.lang.reflect.Array;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.lang.reflect.WildcardType;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * Resolves generic types through a class hierarchy.
 */
public final class TypeResolver {

    private TypeResolver() {
    }

    /**
     * The raw class of a type: the class itself (a primitive as its wrapper, so int gives Integer),
     * a parameterized type's raw type, an array class, or the first bound of a variable or
     * wildcard.
     */
    public static Class<?> resolveClass(Type type) {
        // MethodType.wrap maps int to Integer, and void to Void.
        if (type instanceof Class<?> clazz) return clazz.isPrimitive() ? MethodType.methodType(clazz).wrap().returnType() : clazz;
        if (type instanceof ParameterizedType parameterized) return resolveClass(parameterized.getRawType());
        // The zero-length array exists only to obtain its class, so List<String>[] gives
        // List[].class.
        if (type instanceof GenericArrayType array)
            return Array.newInstance(resolveClass(array.getGenericComponentType()), 0).getClass();
        // Only the first bound is used; an unbounded variable reports Object.
        if (type instanceof TypeVariable<?> variable) return resolveClass(variable.getBounds()[0]);
        if (type instanceof WildcardType wildcard) return resolveClass(wildcard.getUpperBounds()[0]);
        // Any other Type implementation falls back to Object.
        return Object.class;
    }

    /**
     * The supertype {@code target} as {@code implementation} extends it, with its type variables
     * replaced by what the hierarchy binds them to: reify(ConfigAdapter.class, SlotCompoundAdapter.class)
     * gives ConfigAdapter&lt;SlotCompound, String&gt;. A target without type parameters, or one not in
     * the hierarchy, is returned as the plain class.
     */
    public static Type reify(Class<?> target, Class<?> implementation) {
        // A Class has no type arguments, so bindings start empty. When find reaches no match it
        // returns null, and the plain target is used.
        Type found = find(target, implementation, new HashMap<>());
        return found == null ? target : found;
    }

    private static Type find(Class<?> target, Type current, Map<TypeVariable<?>, Type> bindings) {
        Class<?> raw = resolveClass(current);
        // For example, with A extends B<String> and B<T> implements C<T, Integer>, visiting
        // B<String> binds B's T to String. Visiting C<T, Integer> then substitutes that String,
        // which gives C<String, Integer>.
        if (current instanceof ParameterizedType parameterized) {
            TypeVariable<?>[] variables = raw.getTypeParameters();
            Type[] arguments = parameterized.getActualTypeArguments();
            for (int i = 0; i < variables.length && i < arguments.length; i++) {
                bindings.put(variables[i], substitute(arguments[i], bindings));
            }
        }
        // Classes are compared by identity.
        if (raw == target) {
            if (raw.getTypeParameters().length == 0) return raw;
            // Unbound variables stay as themselves: reify(List.class, ArrayList.class) yields
            // List<E> with ArrayList's E.
            Type[] resolved = Arrays.stream(raw.getTypeParameters()).map(v -> bindings.getOrDefault(v, v)).toArray(Type[]::new);
            return new Parameterized(raw, resolved, raw.getEnclosingClass());
        }
        // Superclass paths are searched before interfaces. Interfaces and Object have a null
        // generic superclass.
        Type superclass = raw.getGenericSuperclass();
        if (superclass != null) {
            // The copy keeps a failed branch's entries out of its siblings.
            Type found = find(target, superclass, new HashMap<>(bindings));
            if (found != null) return found;
        }
        for (Type superInterface : raw.getGenericInterfaces()) {
            Type found = find(target, superInterface, new HashMap<>(bindings));
            if (found != null) return found;
        }
        return null;
    }

    private static Type substitute(Type type, Map<TypeVariable<?>, Type> bindings) {
        if (type instanceof TypeVariable<?> variable) return bindings.getOrDefault(variable, variable);
        if (type instanceof ParameterizedType parameterized) {
            Type[] arguments = Arrays.stream(parameterized.getActualTypeArguments()).map(a -> substitute(a, bindings)).toArray(Type[]::new);
            // The original owner type is kept.
            return new Parameterized(resolveClass(parameterized), arguments, parameterized.getOwnerType());
        }
        return type;
    }

    /**
     * This record carries substituted arguments, which JDK parameterized types cannot be built
     * with. Its equals accepts any ParameterizedType.
     */
    private record Parameterized(Class<?> raw, Type[] arguments, Type owner) implements ParameterizedType {

        @Override
        public Type[] getActualTypeArguments() {
            // The copy stops callers from altering the record's array.
            return arguments.clone();
        }

        @Override
        public Type getRawType() {
            return raw;
        }

        @Override
        public Type getOwnerType() {
            return owner;
        }

        @Override
        public boolean equals(Object other) {
            return other instanceof ParameterizedType that && raw.equals(that.getRawType())
                    && Arrays.equals(arguments, that.getActualTypeArguments()) && Objects.equals(owner, that.getOwnerType());
        }

        @Override
        public int hashCode() {
            return Arrays.hashCode(arguments) ^ raw.hashCode() ^ Objects.hashCode(owner);
        }

        @Override
        public String toString() {
            // The owner is left out of the text.
            return raw.getTypeName() + "<" + String.join(", ", Arrays.stream(arguments).map(Type::getTypeName).toArray(String[]::new)) + ">";
        }
    }
}
