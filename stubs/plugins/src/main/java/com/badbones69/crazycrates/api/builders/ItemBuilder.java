// Stand-in for the CrazyCrates API: holds one item a prize gives.
package com.badbones69.crazycrates.api.builders;

import org.bukkit.inventory.ItemStack;

public class ItemBuilder {

    private final ItemStack item;

    public ItemBuilder(ItemStack item) {
        this.item = item;
    }

    public ItemStack asItemStack() {
        return item.clone();
    }
}
