// Stand-in for the Minecraft server internals (compile-only, 1.17 and newer): World, only the members the plug-in calls.
package net.minecraft.world.level;

public class World {
}
