/*
 * Mutable holder for one block's sound set: five sounds share a single volume and pitch. Its
 * setters fill it and the BlockSounds getters read it. Nothing is checked, so an unset sound reads
 * as null and an unset volume or pitch reads as 0.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_20_R2;

import com.norsavo.phoenixcrates.lib.common.nms.interfaces.BlockSounds;

import org.bukkit.Sound;

public class BlockSoundsImpl implements BlockSounds {

    /**
     * One Sound per block action. Each stays null until its setter runs.
     */
    private Sound breakSound, hitSound, stepSound, placeSound, fallSound;
    /**
     * A single pair that applies to all five sounds, not one pair per sound.
     */
    private float volume, pitch;

    @Override
    public Sound getBreakSound() {
        return breakSound;
    }

    @Override
    public Sound getHitSound() {
        return hitSound;
    }

    @Override
    public Sound getStepSound() {
        return stepSound;
    }

    @Override
    public Sound getPlaceSound() {
        return placeSound;
    }

    @Override
    public Sound getFallSound() {
        return fallSound;
    }

    @Override
    public float getVolume() {
        return volume;
    }

    @Override
    public float getPitch() {
        return pitch;
    }

    public void setBreakSound(Sound breakSound) {
        this.breakSound = breakSound;
    }

    public void setHitSound(Sound hitSound) {
        this.hitSound = hitSound;
    }

    public void setStepSound(Sound stepSound) {
        this.stepSound = stepSound;
    }

    public void setPlaceSound(Sound placeSound) {
        this.placeSound = placeSound;
    }

    public void setFallSound(Sound fallSound) {
        this.fallSound = fallSound;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    public void setPitch(float pitch) {
        this.pitch = pitch;
    }
}
