// Stand-in for the MythicMobs API: a Bukkit-backed stack that keeps the item's components when copied.
package io.lumine.mythic.bukkit.adapters.item;

import io.lumine.mythic.api.adapters.AbstractItemStack;
import io.lumine.mythic.bukkit.adapters.BukkitItemStack;

import org.bukkit.inventory.ItemStack;

public class ItemComponentBukkitItemStack extends BukkitItemStack {

    public ItemComponentBukkitItemStack(ItemStack item) {
        super(item);
    }

    @Override
    public AbstractItemStack copy() {
        return new ItemComponentBukkitItemStack(item.clone());
    }
}
