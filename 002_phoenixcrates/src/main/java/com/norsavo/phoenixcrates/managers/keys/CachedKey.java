/*
 * Pairs a key with the configuration worker it came from. Equality and hash code use only the key,
 * so same-key entries with different workers are treated as equal in sets and maps.
 */
package com.norsavo.phoenixcrates.managers.keys;

import com.norsavo.phoenixcrates.lib.common.utils.configuration.workers.ConfigurationWorker;

import lombok.Getter;

@Getter
public class CachedKey {

    private final ConfigurationWorker configurationWorker;
    private final Key key;

    public CachedKey(ConfigurationWorker configurationWorker, Key key) {
        this.configurationWorker = configurationWorker;
        this.key = key;
    }

    @Override
    public boolean equals(Object object) {
        return (object instanceof CachedKey && ((CachedKey) object).getKey().equals(key));
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }
}
