/*
 * Mutable holder for a block's break, hit, step, place and fall sounds plus one shared volume and
 * pitch. Values are filled through plain setters and read through the BlockSounds getters.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_21_R4;

import com.norsavo.phoenixcrates.lib.common.nms.interfaces.BlockSounds;

import org.bukkit.Sound;

public class BlockSoundsImpl implements BlockSounds {

    /**
     * Each sound stays null until its setter is called; getters return it unchanged.
     */
    private Sound breakSound;
    private Sound hitSound;
    private Sound stepSound;
    private Sound placeSound;
    private Sound fallSound;

    /**
     * Volume and pitch default to 0.0f when never set, and the setters store any value without
     * range checks.
     */
    private float volume;
    private float pitch;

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

    /**
     * Setters are not part of the interface, so code holding only a BlockSounds cannot change
     * these values.
     */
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
