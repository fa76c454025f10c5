// Stand-in for the Minecraft server internals (compile-only, 1.17 and newer): Block, only the members the plug-in calls.
package net.minecraft.world.level.block;

public class Block {
}
