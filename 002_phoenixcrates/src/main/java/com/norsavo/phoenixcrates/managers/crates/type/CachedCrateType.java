/*
 * Pairs a crate type with the configuration worker it came from. Equality and hash code use only
 * the type, so two entries with the same type and different workers are treated as equal.
 */
package com.norsavo.phoenixcrates.managers.crates.type;

import com.norsavo.phoenixcrates.lib.common.utils.configuration.workers.ConfigurationWorker;
import com.norsavo.phoenixcrates.managers.crates.CrateType;

import lombok.Getter;

@Getter
public class CachedCrateType {

    private final ConfigurationWorker configurationWorker;
    private final CrateType type;

    public CachedCrateType(ConfigurationWorker configurationWorker, CrateType type) {
        this.configurationWorker = configurationWorker;
        this.type = type;
    }

    @Override
    public boolean equals(Object object) {
        return object instanceof CachedCrateType && ((CachedCrateType) object).getType().equals(type);
    }

    @Override
    public int hashCode() {
        return type.hashCode();
    }
}
