// Stand-in for the AdvancedCrates API: a crate's key and the builder of its item.
package me.PM2.AdvancedCrates.builders;

import org.bukkit.inventory.ItemStack;

public class KeyBuilder {

    private final ItemBuilder itemBuilder;

    public KeyBuilder(ItemStack item) {
        this.itemBuilder = new ItemBuilder(item);
    }

    public ItemBuilder getItemBuilder() {
        return itemBuilder;
    }
}
