// Stand-in for the eco API: a custom item registered under a namespaced key.
package com.willfp.eco.core.items;

import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;

import standin.plugins.ItemCatalog;

public class CustomItem implements TestableItem {

    private final ItemCatalog catalog;
    private final String id;

    CustomItem(ItemCatalog catalog, String id) {
        this.catalog = catalog;
        this.id = id;
    }

    public NamespacedKey getKey() {
        return NamespacedKey.fromString(id);
    }

    @Override
    public ItemStack getItem() {
        return catalog.build(id);
    }
}
