// Stand-in for the eco API: item lookup. A key of items.yml gives that custom item, a plain material name gives that
// material, anything else gives an empty item (a stack of air), as eco answers unknown lookups.
package com.willfp.eco.core.items;

import com.willfp.eco.internal.EcoPlugin;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

import standin.plugins.ItemCatalog;

public final class Items {

    private Items() {
    }

    public static TestableItem lookup(String key) {
        ItemCatalog catalog = EcoPlugin.catalog();
        if (catalog != null && catalog.has(key)) {
            return new CustomItem(catalog, key);
        }
        Material material = key == null ? null : Material.matchMaterial(key);
        return () -> new ItemStack(material == null ? Material.AIR : material);
    }

    /** Null when the stack is not an eco custom item. */
    public static CustomItem getCustomItem(ItemStack item) {
        ItemCatalog catalog = EcoPlugin.catalog();
        String id = catalog == null ? null : catalog.idOf(item);
        return id == null ? null : new CustomItem(catalog, id);
    }
}
