// Stand-in for the Waves library of AquaticCrates: an item definition that hands out copies of its stack.
package gg.aquatic.waves.item;

import org.bukkit.inventory.ItemStack;

public class AquaticItem {

    private final ItemStack item;

    public AquaticItem(ItemStack item) {
        this.item = item;
    }

    public ItemStack getItem() {
        return item.clone();
    }
}
