// Stand-in for the CustomCrates API: builds an item of a crate file.
package xyz.ufactions.customcrates.item;

import org.bukkit.inventory.ItemStack;

public class ItemBuilder {

    private final ItemStack item;
    private final boolean glowing;

    public ItemBuilder(ItemStack item, boolean glowing) {
        this.item = item;
        this.glowing = glowing;
    }

    public boolean isGlowing() {
        return glowing;
    }

    public ItemStack build() {
        return item.clone();
    }
}
