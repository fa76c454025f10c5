package com.norsavo.phoenixcrates.lib.common.modelengine.interfaces.entity;

/**
 * A model's hitbox size in blocks.
 */
public interface MegHitbox {

    double getEyeHeight();

    double getWidth();

    double getHeight();
}
