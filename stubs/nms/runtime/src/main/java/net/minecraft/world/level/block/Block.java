// Stand-in for the Minecraft 1.20.1 server internals (runtime, used by the plug-in's v1_20_R2 code): a kind of block.
package net.minecraft.world.level.block;

import org.bukkit.Material;

public class Block {
    private final Material material;

    public Block(Material material) {
        this.material = material;
    }

    public Material getMaterial() {
        return material;
    }

    @Override
    public String toString() {
        return material.name();
    }
}
