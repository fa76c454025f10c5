// Stand-in for the Minecraft server internals (compile-only, 1.17 and newer): EnumHand, only the members the plug-in calls.
package net.minecraft.world;

public enum EnumHand {
    a, b
}
