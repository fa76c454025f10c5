// Stand-in for the Minecraft 1.20.1 server internals (runtime, used by the plug-in's v1_20_R2 code): a block state.
package net.minecraft.world.level.block.state;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundEffectType;

public class IBlockData {
    private final Block block;

    public IBlockData(Block block) {
        this.block = block;
    }

    public Block getBlock() {
        return block;
    }

    /**
     * The sounds of the block.
     */
    public SoundEffectType getStepSound() {
        return SoundEffectType.forBlock(block.getMaterial());
    }

    @Override
    public String toString() {
        return block.toString();
    }
}
