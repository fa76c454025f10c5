package com.norsavo.phoenixcrates.lib.common.utils.objects;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A thread-safe map from a key to a list of values.
 */
public class ListMap<K, V> {

    private final Map<K, List<V>> map = new ConcurrentHashMap<>();

    public void add(K key, V value) {
        map.computeIfAbsent(key, k -> new CopyOnWriteArrayList<>()).add(value);
    }

    /**
     * The values of the key, or null when it has none.
     */
    public List<V> get(K key) {
        return map.get(key);
    }

    /**
     * Removes one value of the key; a key left without values is dropped.
     */
    public boolean remove(K key, V value) {
        boolean[] removed = {false};
        map.computeIfPresent(key, (k, values) -> {
            removed[0] = values.remove(value);
            return values.isEmpty() ? null : values;
        });
        return removed[0];
    }

    public Map<K, List<V>> asMap() {
        return map;
    }
}
