// Stand-in for the Minecraft 1.20.1 server internals (runtime, used by the plug-in's v1_20_R2 code): a block entity.
package net.minecraft.world.level.block.entity;

public class TileEntity {
}
