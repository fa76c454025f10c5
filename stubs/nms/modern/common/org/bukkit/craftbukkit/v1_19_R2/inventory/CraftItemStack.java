// Stand-in for CraftBukkit (compile-only, v1_19_R2): CraftItemStack, only the members the plug-in calls.
package org.bukkit.craftbukkit.v1_19_R2.inventory;

import net.minecraft.world.item.ItemStack;

public class CraftItemStack {
    public static ItemStack asNMSCopy(org.bukkit.inventory.ItemStack item) { throw new UnsupportedOperationException("compile-only stand-in"); }

    public static org.bukkit.inventory.ItemStack asBukkitCopy(ItemStack item) { throw new UnsupportedOperationException("compile-only stand-in"); }
}
