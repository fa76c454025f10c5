/*
 * Reports the eye height, width and height of a ModelEngine Hitbox. Each value is read from the
 * wrapped hitbox on every call rather than cached.
 */
package com.norsavo.phoenixcrates.lib.common.modelengine.v4_0_9.entity;

import com.norsavo.phoenixcrates.lib.common.modelengine.interfaces.entity.MegHitbox;
import com.ticxo.modelengine.api.entity.Hitbox;

import java.util.Objects;

import lombok.Getter;

@Getter
public class MegHitboxImpl implements MegHitbox {

    private final Hitbox object;

    public MegHitboxImpl(Hitbox object) {
        this.object = Objects.requireNonNull(object);
    }

    @Override
    public double getEyeHeight() {
        return object.getEyeHeight();
    }

    @Override
    public double getWidth() {
        return object.getWidth();
    }

    @Override
    public double getHeight() {
        return object.getHeight();
    }
}
