// Stand-in for the CraftBukkit type CraftItemStack of version v1_16_R3, compile-only: the members the plug-in's
// v1_16_R3 code calls, as signatures (native: no body); never loaded at run time.
package org.bukkit.craftbukkit.v1_16_R3.inventory;

import net.minecraft.server.v1_16_R3.ItemStack;

public class CraftItemStack {
    public static native ItemStack asNMSCopy(org.bukkit.inventory.ItemStack item);
    public static native org.bukkit.inventory.ItemStack asBukkitCopy(ItemStack item);
}
