// Stand-in for the Minecraft server internals (compile-only, 1.17 and newer): IBlockData, only the members the plug-in calls.
package net.minecraft.world.level.block.state;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundEffectType;

public class IBlockData {
    public Block getBlock() { throw new UnsupportedOperationException("compile-only stand-in"); }

    public SoundEffectType getStepSound() { throw new UnsupportedOperationException("compile-only stand-in"); }
}
