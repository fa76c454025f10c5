// Stand-in for the Minecraft server internals (compile-only, 1.17 and newer): ItemStack, only the members the plug-in calls.
package net.minecraft.world.item;

public class ItemStack {
}
