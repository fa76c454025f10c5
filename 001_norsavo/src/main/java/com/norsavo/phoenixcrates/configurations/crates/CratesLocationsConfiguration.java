/*
 * Holds crate placements read from configuration as a map from a string key to a list of
 * CrateLocation, in insertion order.
 */
package com.norsavo.phoenixcrates.configurations.crates;

import com.norsavo.phoenixcrates.lib.common.utils.configuration.Configuration;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.annotations.ConfigField;

import java.util.LinkedHashMap;
import java.util.List;

public class CratesLocationsConfiguration extends Configuration {
    @ConfigField
    private LinkedHashMap<String, List<CrateLocation>> locations = new LinkedHashMap<>();

    @Override
    public Configuration clone() {
        // Returns a fresh instance with an empty map rather than a copy of the current locations.
        return new CratesLocationsConfiguration();
    }

    public LinkedHashMap<String, List<CrateLocation>> getLocations() {
        // Returns the live map, so changes made by callers alter this configuration directly.
        return this.locations;
    }
}
