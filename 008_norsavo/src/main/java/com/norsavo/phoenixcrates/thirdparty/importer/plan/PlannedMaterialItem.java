/*
 * Describes a vanilla item by material name, amount, optional name, lore and custom model data. It
 * builds the item by matching the name through Materials. A null or unmatched material notes
 * "item-unreadable" for the owner and returns null. Otherwise only the values actually present are
 * applied to the new item.
 */
package com.norsavo.phoenixcrates.thirdparty.importer.plan;

import com.norsavo.phoenixcrates.limbo.item.BaseItem;
import com.norsavo.phoenixcrates.sdk.compat.Materials;
import com.norsavo.phoenixcrates.thirdparty.importer.MigrationReport;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import lombok.Getter;

import org.bukkit.Material;

/**
 * A plainly described item: a vanilla material with an optional name, lore and custom model data.
 */
@Getter
public final class PlannedMaterialItem implements PlannedItem {

    private final String material;
    private final int amount;
    private final String name;
    private final List<String> lore;
    private final Integer customModelData;

    public PlannedMaterialItem(String material, int amount, String name, List<String> lore, Integer customModelData) {
        this.material = material;
        // Amounts below one are raised to one, so 0 or -3 become 1, while 16 stays 16.
        this.amount = Math.max(1, amount);
        this.name = name;
        // Lore is copied, so later changes to the caller's list do not reach this item. A null
        // lore becomes an empty list.
        this.lore = lore == null ? new ArrayList<>() : new ArrayList<>(lore);
        this.customModelData = customModelData;
    }

    @Override
    public String describe() {
        return material + " x" + amount;
    }

    @Override
    public BaseItem toBaseItem(MigrationReport report, String owner) {
        // A null material skips the lookup and is handled like an unmatched name.
        Optional<Material> match = material == null ? Optional.empty() : Materials.match(material);
        if (!match.isPresent()) {
            report.note("item-unreadable", "%owner%", owner, "%item%", describe());
            return null;
        }

        BaseItem item = BaseItem.from(match.get());
        if (name != null) item.setCustomName(name);
        if (!lore.isEmpty()) item.setCustomLore(lore);
        if (customModelData != null) item.setCustomModelData(customModelData);
        // An amount of one keeps the item's default. Only larger stacks, such as 16, set a custom
        // amount.
        if (amount > 1) item.setCustomAmount(amount);
        return item;
    }
}
