// Stand-in for CraftBukkit 1.20.1 (org.bukkit.craftbukkit.v1_20_R1, runtime): finds the NMS block of a material.
package org.bukkit.craftbukkit.v1_20_R1.util;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.IBlockData;

import org.bukkit.Material;

public final class CraftMagicNumbers {

    private CraftMagicNumbers() {
    }

    public static Block getBlock(Material material) {
        return new Block(material);
    }

    /**
     * The state of a material (the data value is not used since 1.13).
     */
    public static IBlockData getBlock(Material material, byte data) {
        return new IBlockData(getBlock(material));
    }
}
