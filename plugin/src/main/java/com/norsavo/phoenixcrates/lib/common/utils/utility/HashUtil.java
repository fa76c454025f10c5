package com.norsavo.phoenixcrates.lib.common.utils.utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Map ordering.
 */
public final class HashUtil {

    private HashUtil() {
    }

    /**
     * The entries ordered by value, lowest first (equal values keep no particular order).
     */
    public static <K, V extends Comparable<? super V>> LinkedHashMap<K, V> sortByValue(HashMap<K, V> map) {
        List<Map.Entry<K, V>> entries = new ArrayList<>(map.entrySet());
        entries.sort(Map.Entry.comparingByValue());
        LinkedHashMap<K, V> sorted = new LinkedHashMap<>();
        for (Map.Entry<K, V> entry : entries) sorted.put(entry.getKey(), entry.getValue());
        return sorted;
    }
}
