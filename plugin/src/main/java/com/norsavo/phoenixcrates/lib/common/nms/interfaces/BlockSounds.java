package com.norsavo.phoenixcrates.lib.common.nms.interfaces;

import org.bukkit.Sound;

/**
 * The sounds a block makes, with the volume and pitch they are played at.
 */
public interface BlockSounds {

    Sound getBreakSound();

    Sound getHitSound();

    Sound getStepSound();

    Sound getPlaceSound();

    Sound getFallSound();

    float getVolume();

    float getPitch();
}
