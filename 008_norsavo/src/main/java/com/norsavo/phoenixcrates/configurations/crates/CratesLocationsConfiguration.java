/*
 * Holds crate locations grouped by string key, in insertion order, and updates them copy-on-write.
 * updateLocations copies the map and each list, lets the caller edit the copy, then swaps it in
 * with one volatile write. Readers of getLocations therefore see either the whole old map or the
 * whole new one, and synchronized keeps two updates from overwriting each other.
 */
package com.norsavo.phoenixcrates.configurations.crates;

import com.norsavo.phoenixcrates.lib.common.utils.configuration.Configuration;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.annotations.ConfigField;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import lombok.Getter;

public class CratesLocationsConfiguration extends Configuration {
    @ConfigField
    @Getter
    private volatile LinkedHashMap<String, List<CrateLocation>> locations = new LinkedHashMap<>();

    public synchronized <T> T updateLocations(Function<Map<String, List<CrateLocation>>, T> change) {
        LinkedHashMap<String, List<CrateLocation>> updated = new LinkedHashMap<>();
        for (Map.Entry<String, List<CrateLocation>> entry : locations.entrySet()) {
            updated.put(entry.getKey(), new ArrayList<>(entry.getValue()));
        }
        // If change throws, locations is never reassigned and the old map stays in place.
        T result = change.apply(updated);
        locations = updated;
        return result;
    }

    @Override
    public Configuration clone() {
        // Returns a new instance with an empty map rather than a copy of the current locations.
        return new CratesLocationsConfiguration();
    }
}
