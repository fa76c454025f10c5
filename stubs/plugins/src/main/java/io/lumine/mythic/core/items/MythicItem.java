// Stand-in for the MythicMobs API: an item of the MythicMobs item files.
package io.lumine.mythic.core.items;

import io.lumine.mythic.api.adapters.AbstractItemStack;
import io.lumine.mythic.bukkit.adapters.BukkitItemStack;

import org.bukkit.inventory.ItemStack;

import standin.plugins.ItemCatalog;

public class MythicItem {

    private final ItemCatalog catalog;
    private final String internalName;

    MythicItem(ItemCatalog catalog, String internalName) {
        this.catalog = catalog;
        this.internalName = internalName;
    }

    public String getInternalName() {
        return internalName;
    }

    public AbstractItemStack generateItemStack(int amount) {
        ItemStack item = catalog.build(internalName);
        item.setAmount(amount);
        return new BukkitItemStack(item);
    }
}
