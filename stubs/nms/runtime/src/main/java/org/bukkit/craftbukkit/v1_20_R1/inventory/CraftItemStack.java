// Stand-in for CraftBukkit 1.20.1 (org.bukkit.craftbukkit.v1_20_R1, runtime): converts items between Bukkit and NMS (copies).
package org.bukkit.craftbukkit.v1_20_R1.inventory;

import net.minecraft.world.item.ItemStack;

public final class CraftItemStack {

    private CraftItemStack() {
    }

    public static ItemStack asNMSCopy(org.bukkit.inventory.ItemStack item) {
        return new ItemStack(item);
    }

    public static org.bukkit.inventory.ItemStack asBukkitCopy(ItemStack item) {
        return item == null ? new org.bukkit.inventory.ItemStack(org.bukkit.Material.AIR) : item.toBukkit();
    }
}
