package com.norsavo.phoenixcrates.thirdparty.importer.plan;

import com.norsavo.phoenixcrates.limbo.item.BaseItem;
import com.norsavo.phoenixcrates.limbo.item.hooks.HookItem;
import com.norsavo.phoenixcrates.thirdparty.importer.MigrationReport;

import lombok.Getter;

/**
 * An item handled by an external plugin, forwarded as a hook item under its output namespace.
 * A {@code null} namespace means the source provider has no supported counterpart.
 */
@Getter
public final class PlannedHookItem implements PlannedItem {

    private final String sourceProvider;
    private final String namespace;
    private final String id;
    private final int amount;

    public PlannedHookItem(String sourceProvider, String namespace, String id, int amount) {
        this.sourceProvider = sourceProvider;
        this.namespace = namespace;
        this.id = id;
        // Amounts below 1, zero and negatives included, are raised to 1.
        this.amount = Math.max(1, amount);
    }

    @Override
    public String describe() {
        return sourceProvider + ":" + id + " x" + amount;
    }

    @Override
    public BaseItem toBaseItem(MigrationReport report, String owner) {
        // Without a namespace nothing is built; the note names the owner, provider and item.
        if (namespace == null) {
            report.note("item-provider-unsupported", "%owner%", owner, "%provider%", sourceProvider, "%item%", id);
            return null;
        }
        BaseItem item = new HookItem(namespace, id);
        // Only stacks above one set a custom amount, so a single item keeps the default.
        if (amount > 1) item.setCustomAmount(amount);
        return item;
    }
}
