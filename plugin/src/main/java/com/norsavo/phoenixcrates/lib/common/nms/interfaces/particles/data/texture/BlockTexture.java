/*
 * Holds one Material as the data a REQUIRES_BLOCK particle takes; it is set once in the
 * constructor and has no setter.
 */
package com.norsavo.phoenixcrates.lib.common.nms.interfaces.particles.data.texture;

import com.norsavo.phoenixcrates.lib.common.nms.interfaces.particles.data.ParticleData;

import org.bukkit.Material;

/**
 * The block a block particle (cracks, dust) shows.
 */
public class BlockTexture extends ParticleData {

    private final Material material;

    public BlockTexture(Material material) {
        this.material = material;
    }

    public Material getMaterial() {
        return material;
    }
}
