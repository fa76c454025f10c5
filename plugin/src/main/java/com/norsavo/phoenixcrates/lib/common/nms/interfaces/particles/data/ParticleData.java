package com.norsavo.phoenixcrates.lib.common.nms.interfaces.particles.data;

/**
 * The extra data a particle is displayed with (colour, block, path...).
 */
public abstract class ParticleData {
}
