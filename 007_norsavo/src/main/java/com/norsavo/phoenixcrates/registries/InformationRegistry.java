/*
 * Keeps three global registries keyed by Key: boolean suppliers, per-class boolean predicates, and
 * per-class value functions. It answers queries against them. A per-class lookup first tries the
 * value's exact runtime class, then the first registered class, in registration order, that the
 * value is an instance of. In queries, a null argument, a missing registration, a wrong result
 * type or an Exception from a registered function yields false or null instead of propagating.
 * Every method is synchronized on the class, so registered functions run while holding that lock.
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
     * One supplier per key, taking no input.
     */
    private static final Map<Key, Supplier<Boolean>> BOOLEAN_SUPPLIERS = new LinkedHashMap<>();
    /**
     * Inner maps are LinkedHashMaps because their order decides which class wins the instance-of
     * fallback scan.
     */
    private static final Map<Key, Map<Class<?>, Function<?, Boolean>>> BOOLEAN_FUNCTIONS = new LinkedHashMap<>();
    private static final Map<Key, Map<Class<?>, Function<?, ?>>> VALUE_FUNCTIONS = new LinkedHashMap<>();

    private InformationRegistry() {
    }

    /**
     * Replaces any earlier supplier for the key. Null arguments are rejected with a
     * NullPointerException naming the parameter.
     */
    public static synchronized void registerBoolean(Key identifier, Supplier<Boolean> supplier) {
        BOOLEAN_SUPPLIERS.put(
                Objects.requireNonNull(identifier, "identifier"),
                Objects.requireNonNull(supplier, "supplier"));
    }

    /**
     * A key can hold one predicate per class. Re-registering a class replaces its predicate but
     * keeps its place in the scan order.
     */
    public static synchronized <T> void registerBoolean(Key identifier, Class<T> type, Function<T, Boolean> resolver) {
        Key checkedIdentifier = Objects.requireNonNull(identifier, "identifier");
        Class<T> checkedType = Objects.requireNonNull(type, "type");
        Function<T, Boolean> checkedResolver = Objects.requireNonNull(resolver, "resolver");
        BOOLEAN_FUNCTIONS
                .computeIfAbsent(checkedIdentifier, key -> new LinkedHashMap<>())
                .put(checkedType, checkedResolver);
    }

    /**
     * Removes the key from all three registries; a null key is ignored.
     */
    public static synchronized void unregister(Key identifier) {
        if (identifier == null) {
            return;
        }
        BOOLEAN_SUPPLIERS.remove(identifier);
        BOOLEAN_FUNCTIONS.remove(identifier);
        VALUE_FUNCTIONS.remove(identifier);
    }

    /**
     * Removes only this class's entry under the key, in both per-class maps. A key whose inner map
     * becomes empty is dropped entirely. Suppliers are not touched.
     */
    public static synchronized void unregister(Key identifier, Class<?> type) {
        if (identifier == null || type == null) {
            return;
        }

        Map<Class<?>, Function<?, Boolean>> resolvers = BOOLEAN_FUNCTIONS.get(identifier);
        if (resolvers != null) {
            resolvers.remove(type);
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
        VALUE_FUNCTIONS
                .computeIfAbsent(checkedIdentifier, key -> new LinkedHashMap<>())
                .put(checkedType, checkedResolver);
    }

    /**
     * The result must be an instance of expectedType or null is returned. A primitive class such
     * as int.class never matches, because isInstance is false for primitive classes.
     */
    public static synchronized <T> T getValue(Object value, Key identifier, Class<T> expectedType) {
        if (value == null || identifier == null || expectedType == null) {
            return null;
        }

        Map<Class<?>, Function<?, ?>> resolvers = VALUE_FUNCTIONS.get(identifier);
        if (resolvers == null) {
            return null;
        }

        @SuppressWarnings("unchecked")
        Function<Object, ?> resolver = (Function<Object, ?>) resolvers.get(value.getClass());
        if (resolver == null) {
            // Takes the first match in registration order, not the most specific one. If Object is
            // registered before CharSequence, a StringBuilder uses the Object function.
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

        // Only Exception is caught; an Error thrown by the resolver still propagates.
        try {
            Object resolved = resolver.apply(value);
            if (resolved == null || !expectedType.isInstance(resolved)) {
                return null;
            }
            return expectedType.cast(resolved);
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * True only when the supplier returns Boolean.TRUE. A null result, an unknown key or a thrown
     * Exception all give false.
     */
    public static synchronized boolean isEnabled(Key identifier) {
        Supplier<Boolean> supplier = BOOLEAN_SUPPLIERS.get(identifier);
        if (supplier == null) {
            return false;
        }

        try {
            return Boolean.TRUE.equals(supplier.get());
        } catch (Exception ignored) {
            return false;
        }
    }

    /**
     * Resolves the predicate the same way as getValue: exact class first, then the first
     * instance-of match.
     */
    public static synchronized <T> boolean isEnabled(T value, Key identifier) {
        if (value == null || identifier == null) {
            return false;
        }

        Map<Class<?>, Function<?, Boolean>> resolvers = BOOLEAN_FUNCTIONS.get(identifier);
        if (resolvers == null) {
            return false;
        }

        @SuppressWarnings("unchecked")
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
