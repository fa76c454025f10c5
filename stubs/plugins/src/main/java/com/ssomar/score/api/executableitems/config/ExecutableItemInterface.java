// Stand-in for the ExecutableItems API: one executable item, built in the asked amount.
package com.ssomar.score.api.executableitems.config;

import java.util.Optional;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

import standin.plugins.ItemCatalog;

public class ExecutableItemInterface {

    private final ItemCatalog catalog;
    private final String id;

    public ExecutableItemInterface(ItemCatalog catalog, String id) {
        this.catalog = catalog;
        this.id = id;
    }

    public String getId() {
        return id;
    }

    /** The usage count and the creating player only matter to the item's own activators, which the stand-in has none of. */
    public ItemStack buildItem(int amount, Optional<Integer> usage, Optional<Player> creator) {
        ItemStack item = catalog.build(id);
        item.setAmount(amount);
        return item;
    }
}
