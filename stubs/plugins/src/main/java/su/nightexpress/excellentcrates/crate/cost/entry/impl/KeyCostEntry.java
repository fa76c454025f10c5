// Stand-in for the ExcellentCrates API: a cost paid in keys.
package su.nightexpress.excellentcrates.crate.cost.entry.impl;

import su.nightexpress.excellentcrates.api.cost.CostEntry;

public class KeyCostEntry implements CostEntry {

    private final String keyId;
    private final int amount;

    public KeyCostEntry(String keyId, int amount) {
        this.keyId = keyId;
        this.amount = amount;
    }

    public String getKeyId() {
        return keyId;
    }

    @Override
    public int getAmount() {
        return amount;
    }
}
