package com.norsavo.phoenixcrates.sdk.utilities;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

/**
 * Values computed once per key and kept for the life of the server.
 */
public final class Cache {

    private static final Map<String, Object> VALUES = new ConcurrentHashMap<>();

    private Cache() {
    }

    /**
     * The value cached under the key, computed by the supplier on first use. A null result is not
     * cached.
     */
    @SuppressWarnings("unchecked")
    public static <T> T fetch(String key, Supplier<T> supplier) {
        Object value = VALUES.get(key);
        if (value == null) {
            value = supplier.get();
            if (value != null) VALUES.put(key, value);
        }
        return (T) value;
    }

    public static void clear() {
        VALUES.clear();
    }
}
