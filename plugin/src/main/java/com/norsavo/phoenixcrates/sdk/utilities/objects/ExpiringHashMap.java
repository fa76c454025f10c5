package com.norsavo.phoenixcrates.sdk.utilities.objects;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

/**
 * A concurrent map whose entries are dropped once they are older than the given time; expired
 * entries are removed whenever the map is used.
 */
public class ExpiringHashMap<K, V> extends ConcurrentHashMap<K, V> {

    private final long expireMillis;
    private final Map<K, Long> insertedAt = new ConcurrentHashMap<>();

    public ExpiringHashMap(long expireMillis) {
        this.expireMillis = expireMillis;
    }

    private void purge() {
        long now = System.currentTimeMillis();
        insertedAt.forEach((key, time) -> {
            if (now - time >= expireMillis) {
                insertedAt.remove(key, time);
                super.remove(key);
            }
        });
    }

    @Override
    public V put(K key, V value) {
        purge();
        insertedAt.put(key, System.currentTimeMillis());
        return super.put(key, value);
    }

    @Override
    public V computeIfAbsent(K key, Function<? super K, ? extends V> mappingFunction) {
        purge();
        return super.computeIfAbsent(key, k -> {
            V value = mappingFunction.apply(k);
            if (value != null) insertedAt.put(k, System.currentTimeMillis());
            return value;
        });
    }

    @Override
    public V get(Object key) {
        purge();
        return super.get(key);
    }

    @Override
    public boolean containsKey(Object key) {
        purge();
        return super.containsKey(key);
    }

    @Override
    public V remove(Object key) {
        insertedAt.remove(key);
        return super.remove(key);
    }
}
