/*
 * HashMap that refuses put, putAll, the two-argument remove and both replace forms while sealed,
 * throwing IllegalArgumentException from Validate.isTrue. It starts sealed. The copying
 * constructor unseals the map around its own puts, and setSealed lets a caller open and close it.
 */
package com.norsavo.phoenixcrates.lib.common.utils.objects.sealed;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.Validate;

public class SealedHashMap<K, V> extends HashMap<K, V> {
    private static final long serialVersionUID = 582113598043164068L;
    private boolean sealed = true;

    /**
     * Copies entry by entry through the guarded put, so the flag has to be off for the loop. A
     * null map yields an empty, sealed map.
     */
    public SealedHashMap(Map<K, V> map) {
        if(map != null) {
            sealed = false;
            for(Entry<K, V> entry : map.entrySet()) {
                put(entry.getKey(), entry.getValue());
            }
            sealed = true;
        }
    }

    @Override
    public V put(K key, V value) {
        Validate.isTrue(!sealed, "HashMap sealed");
        return super.put(key, value);
    }

    @Override
    public void putAll(Map<? extends K, ? extends V> m) {
        Validate.isTrue(!sealed, "HashMap sealed");
        super.putAll(m);
    }

    @Override
    public boolean remove(Object key, Object value) {
        Validate.isTrue(!sealed, "HashMap sealed");
        return super.remove(key, value);
    }

    @Override
    public boolean replace(K key, V oldValue, V newValue) {
        Validate.isTrue(!sealed, "HashMap sealed");
        return super.replace(key, oldValue, newValue);
    }

    @Override
    public V replace(K key, V value) {
        Validate.isTrue(!sealed, "HashMap sealed");
        return super.replace(key, value);
    }

    public boolean isSealed() {
        return sealed;
    }

    /**
     * Nothing seals the map again on its own: after setSealed(false) it stays open until
     * setSealed(true).
     */
    public void setSealed(boolean sealed) {
        this.sealed = sealed;
    }

    public SealedHashMap() {}

}
