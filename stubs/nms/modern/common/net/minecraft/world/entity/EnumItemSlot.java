// Stand-in for the Minecraft server internals (compile-only, 1.17 and newer): EnumItemSlot, only the members the plug-in calls.
package net.minecraft.world.entity;

public enum EnumItemSlot {
    a, b, c, d, e, f
}
