package com.norsavo.phoenixcrates.internal;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Maps whose values are lists.
 */
public final class MapUtil {

    private MapUtil() {
    }

    /**
     * Adds the element to the key's list, creating the list when the key has none.
     */
    public static <K, V> void addElement(Map<K, List<V>> map, K key, V element) {
        map.computeIfAbsent(key, k -> new ArrayList<>()).add(element);
    }

    /**
     * Removes the element from the key's list; a list left empty is removed with its key.
     */
    public static <K, V> boolean removeElement(Map<K, List<V>> map, K key, V element) {
        List<V> list = map.get(key);
        if (list == null || !list.remove(element)) return false;
        if (list.isEmpty()) map.remove(key);
        return true;
    }
}
