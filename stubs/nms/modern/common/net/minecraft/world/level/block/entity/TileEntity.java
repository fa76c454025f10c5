// Stand-in for the Minecraft server internals (compile-only, 1.17 and newer): TileEntity, only the members the plug-in calls.
package net.minecraft.world.level.block.entity;

public class TileEntity {
}
