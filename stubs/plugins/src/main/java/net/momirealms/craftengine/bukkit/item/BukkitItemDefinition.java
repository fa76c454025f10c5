// Stand-in for the CraftEngine API: a custom item definition that builds stacks.
package net.momirealms.craftengine.bukkit.item;

import org.bukkit.inventory.ItemStack;

import standin.plugins.ItemCatalog;

public class BukkitItemDefinition {

    private final ItemCatalog catalog;
    private final String id;

    public BukkitItemDefinition(ItemCatalog catalog, String id) {
        this.catalog = catalog;
        this.id = id;
    }

    public ItemStack buildBukkitItem() {
        return catalog.build(id);
    }
}
