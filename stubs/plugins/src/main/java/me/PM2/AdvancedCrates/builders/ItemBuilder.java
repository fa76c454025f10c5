// Stand-in for the AdvancedCrates API: holds an item of a crate file.
package me.PM2.AdvancedCrates.builders;

import org.bukkit.inventory.ItemStack;

public class ItemBuilder {

    private final ItemStack item;

    public ItemBuilder(ItemStack item) {
        this.item = item;
    }

    public ItemStack getItem() {
        return item.clone();
    }
}
