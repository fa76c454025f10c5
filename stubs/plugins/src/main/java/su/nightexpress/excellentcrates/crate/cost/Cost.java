// Stand-in for the ExcellentCrates API: one way to pay for opening a crate.
package su.nightexpress.excellentcrates.crate.cost;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import su.nightexpress.excellentcrates.api.cost.CostEntry;
import su.nightexpress.excellentcrates.crate.cost.entry.impl.KeyCostEntry;

public class Cost {

    private final boolean enabled;
    private final List<CostEntry> entries = new ArrayList<>();

    /** From one entry of the crate's cost list: {enabled: true, keys: {<key id>: amount}}. */
    public Cost(Map<?, ?> map) {
        this.enabled = !Boolean.FALSE.equals(map.get("enabled"));
        Object keys = map.get("keys");
        if (keys instanceof Map) {
            for (Map.Entry<?, ?> key : ((Map<?, ?>) keys).entrySet()) {
                entries.add(new KeyCostEntry(String.valueOf(key.getKey()), ((Number) key.getValue()).intValue()));
            }
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    public List<CostEntry> getEntries() {
        return entries;
    }
}
