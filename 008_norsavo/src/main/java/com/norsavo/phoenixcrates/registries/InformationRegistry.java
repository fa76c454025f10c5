/*
 * Keeps class-wide registries, keyed by Key, of three kinds of lookup: boolean suppliers that take
 * no argument, boolean resolvers chosen by the argument's class, and value resolvers chosen the
 * same way. The register methods fill these maps and the unregister methods prune them. isEnabled
 * and getValue look up the identifier first, then the argument's exact runtime class, then the
 * first registered class the argument is an instance of, in insertion order. A missing entry, a
 * null argument or a resolver that throws an Exception yields false or null, never an exception.
 * Every public method locks on the class, so resolvers run while that lock is held.
 */
package com.norsavo.phoenixcrates.registries;

import com.norsavo.phoenixcrates.internal.Key;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.function.Supplier;

public final class InformationRegistry {

    /**
     * Linked maps keep insertion order, which decides which resolver wins in the instanceof
     * fallback used by the two lookup methods.
     */
    private static final Map<Key, Supplier<Boolean>> BOOLEAN_SUPPLIERS = new LinkedHashMap<>();
    private static final Map<Key, Map<Class<?>, Function<?, Boolean>>> BOOLEAN_FUNCTIONS = new LinkedHashMap<>();
    private static final Map<Key, Map<Class<?>, Function<?, ?>>> VALUE_FUNCTIONS = new LinkedHashMap<>();

    private InformationRegistry() {}

    public static synchronized void registerBoolean(Key identifier, Supplier<Boolean> supplier) {
        BOOLEAN_SUPPLIERS.put(Objects.requireNonNull(identifier, "identifier"), Objects.requireNonNull(supplier, "supplier"));
    }

    public static synchronized <T> void registerBoolean(Key identifier, Class<T> type, Function<T, Boolean> resolver) {
        Key checkedIdentifier = Objects.requireNonNull(identifier, "identifier");
        Class<T> checkedType = Objects.requireNonNull(type, "type");
        Function<T, Boolean> checkedResolver = Objects.requireNonNull(resolver, "resolver");
        // Registering again for the same identifier and class replaces the resolver but keeps its
        // original place in the fallback order, because put on an existing key does not reorder a
        // LinkedHashMap.
        BOOLEAN_FUNCTIONS.computeIfAbsent(checkedIdentifier, key -> new LinkedHashMap<>()).put(checkedType, checkedResolver);
    }

    public static synchronized void unregister(Key identifier) {
        if (identifier == null) {
            return;
        }
        // Clears the identifier from all three maps at once; the class-specific overload leaves
        // suppliers untouched.
        BOOLEAN_SUPPLIERS.remove(identifier);
        BOOLEAN_FUNCTIONS.remove(identifier);
        VALUE_FUNCTIONS.remove(identifier);
    }

    public static synchronized void unregister(Key identifier, Class<?> type) {
        if (identifier == null || type == null) {
            return;
        }
        Map<Class<?>, Function<?, Boolean>> resolvers = BOOLEAN_FUNCTIONS.get(identifier);
        if (resolvers != null) {
            resolvers.remove(type);
            // Dropping the empty inner map lets later lookups stop early at the identifier check.
            if (resolvers.isEmpty()) {
                BOOLEAN_FUNCTIONS.remove(identifier);
            }
        }
        Map<Class<?>, Function<?, ?>> valueResolvers = VALUE_FUNCTIONS.get(identifier);
        if (valueResolvers == null) {
            return;
        }
        valueResolvers.remove(type);
        if (valueResolvers.isEmpty()) {
            VALUE_FUNCTIONS.remove(identifier);
        }
    }

    public static synchronized <T, R> void registerValue(Key identifier, Class<T> type, Function<T, R> resolver) {
        Key checkedIdentifier = Objects.requireNonNull(identifier, "identifier");
        Class<T> checkedType = Objects.requireNonNull(type, "type");
        Function<T, R> checkedResolver = Objects.requireNonNull(resolver, "resolver");
        VALUE_FUNCTIONS.computeIfAbsent(checkedIdentifier, key -> new LinkedHashMap<>()).put(checkedType, checkedResolver);
    }

    public static synchronized <T> T getValue(Object value, Key identifier, Class<T> expectedType) {
        if (value == null || identifier == null || expectedType == null) {
            return null;
        }

        Map<Class<?>, Function<?, ?>> resolvers = VALUE_FUNCTIONS.get(identifier);
        if (resolvers == null) {
            return null;
        }

        // The exact class is tried first. For example, with resolvers for Object and then Number
        // registered, an Integer misses the exact lookup and the loop picks the Object resolver
        // because it was inserted first.
        Function<Object, ?> resolver = (Function<Object, ?>) resolvers.get(value.getClass());
        if (resolver == null) {
            for (Map.Entry<Class<?>, Function<?, ?>> entry : resolvers.entrySet()) {
                if (entry.getKey().isInstance(value)) {
                    resolver = (Function<Object, ?>) entry.getValue();
                    break;
                }
            }
        }
        if (resolver == null) {
            return null;
        }

        try {
            Object resolved = resolver.apply(value);
            // A null result, a result of the wrong type and a missing resolver all give null, so
            // callers cannot tell them apart.
            if (resolved == null || !expectedType.isInstance(resolved)) {
                return null;
            }
            return expectedType.cast(resolved);
        } catch (Exception ignored) {
            return null;
        }
    }

    public static synchronized boolean isEnabled(Key identifier) {
        // Registration rejects null keys, so a null identifier finds nothing here and returns
        // false.
        Supplier<Boolean> supplier = BOOLEAN_SUPPLIERS.get(identifier);
        if (supplier == null) {
            return false;
        }
        try {
            // Boolean.TRUE.equals turns a null result from the supplier into false instead of
            // failing on unboxing.
            return Boolean.TRUE.equals(supplier.get());
        } catch (Exception ignored) {
            return false;
        }
    }

    public static synchronized <T> boolean isEnabled(T value, Key identifier) {
        if (value == null || identifier == null) {
            return false;
        }

        Map<Class<?>, Function<?, Boolean>> resolvers = BOOLEAN_FUNCTIONS.get(identifier);
        if (resolvers == null) {
            return false;
        }

        // Uses the same lookup order as getValue: exact class first, then the first instanceof
        // match in insertion order.
        Function<T, Boolean> resolver = (Function<T, Boolean>) resolvers.get(value.getClass());
        if (resolver == null) {
            for (Map.Entry<Class<?>, Function<?, Boolean>> entry : resolvers.entrySet()) {
                if (entry.getKey().isInstance(value)) {
                    resolver = (Function<T, Boolean>) entry.getValue();
                    break;
                }
            }
        }
        if (resolver == null) {
            return false;
        }

        try {
            return Boolean.TRUE.equals(resolver.apply(value));
        } catch (Exception ignored) {
            return false;
        }
    }
}
