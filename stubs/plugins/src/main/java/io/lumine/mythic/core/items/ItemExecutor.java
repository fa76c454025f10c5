// Stand-in for the MythicMobs API: the item manager, over items.yml of the MythicMobs data folder.
package io.lumine.mythic.core.items;

import java.util.Optional;

import org.bukkit.inventory.ItemStack;

import standin.plugins.ItemCatalog;

public class ItemExecutor {

    private final ItemCatalog catalog;

    public ItemExecutor(ItemCatalog catalog) {
        this.catalog = catalog;
    }

    public Optional<MythicItem> getItem(String name) {
        return catalog.has(name) ? Optional.of(new MythicItem(catalog, name)) : Optional.empty();
    }

    /** The internal name of a MythicMobs stack, or null. */
    public String getMythicTypeFromItem(ItemStack item) {
        return catalog.idOf(item);
    }
}
