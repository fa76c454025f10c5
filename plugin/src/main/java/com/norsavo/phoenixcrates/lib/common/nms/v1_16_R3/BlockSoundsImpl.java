/*
 * Holds five block sounds plus one volume and one pitch that all five share. Each getter returns
 * exactly what its setter last stored, with no validation.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_16_R3;

import com.norsavo.phoenixcrates.lib.common.nms.interfaces.BlockSounds;

import org.bukkit.Sound;

/**
 * Sounds stay null, and volume and pitch stay 0, until their setters are called.
 */
public class BlockSoundsImpl implements BlockSounds{

    private Sound breakSound;
    private Sound hitSound;
    private Sound stepSound;
    private Sound placeSound;
    private Sound fallSound;

    /**
     * There is no range check, so any float, including a negative value or NaN, is stored and
     * returned as given.
     */
    private float volume, pitch;

    @Override
    public Sound getBreakSound() {
        return this.breakSound;
    }

    @Override
    public Sound getHitSound() {
        return this.hitSound;
    }

    @Override
    public Sound getStepSound() {
        return this.stepSound;
    }

    @Override
    public Sound getPlaceSound() {
        return this.placeSound;
    }

    @Override
    public Sound getFallSound() {
        return this.fallSound;
    }

    @Override
    public float getVolume() {
        return this.volume;
    }

    @Override
    public float getPitch() {
        return this.pitch;
    }

    /**
     * Each setter overwrites its field unconditionally, and passing null returns a sound to its
     * unset state.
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

    /**
     * Volume and pitch are separate fields, so changing one leaves the other at its previous value
     * or at 0.
     */
    public void setVolume(float volume) {
        this.volume = volume;
    }

    public void setPitch(float pitch) {
        this.pitch = pitch;
    }

}
