// Stand-in for the CraftEngine API: custom item lookup by id (the project passes the id as text) and the id of a
// custom stack.
package net.momirealms.craftengine.bukkit.api;

import net.momirealms.craftengine.bukkit.item.BukkitItemDefinition;
import net.momirealms.craftengine.bukkit.plugin.BukkitCraftEngine;
import net.momirealms.craftengine.core.util.Key;

import org.bukkit.inventory.ItemStack;

import standin.plugins.ItemCatalog;

public final class CraftEngineItems {

    private CraftEngineItems() {
    }

    /** Null when no custom item has that id. */
    public static BukkitItemDefinition byId(String id) {
        ItemCatalog catalog = BukkitCraftEngine.catalog();
        if (catalog == null || id == null) return null;
        String key = Key.of(id).toString();
        return catalog.has(key) ? new BukkitItemDefinition(catalog, key) : null;
    }

    /** Null when the stack is not a custom item. */
    public static Key getCustomItemId(ItemStack item) {
        ItemCatalog catalog = BukkitCraftEngine.catalog();
        String id = catalog == null ? null : catalog.idOf(item);
        return id == null ? null : Key.of(id);
    }
}
