// Stand-in for the CraftBukkit type CraftItemStack of version v1_13_R2, compile-only: the members the plug-in's
// v1_13_R2 code calls, as signatures (native: no body); never loaded at run time.
package org.bukkit.craftbukkit.v1_13_R2.inventory;

import net.minecraft.server.v1_13_R2.ItemStack;

public class CraftItemStack {
    public static native ItemStack asNMSCopy(org.bukkit.inventory.ItemStack item);
    public static native org.bukkit.inventory.ItemStack asBukkitCopy(ItemStack item);
}
