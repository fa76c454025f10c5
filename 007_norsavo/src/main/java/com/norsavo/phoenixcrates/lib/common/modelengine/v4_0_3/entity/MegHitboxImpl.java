/*
 * Reports a model hitbox's eye height, width and height through MegHitbox. It reads the wrapped
 * engine Hitbox on each call rather than caching the values.
 */
package com.norsavo.phoenixcrates.lib.common.modelengine.v4_0_3.entity;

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
        return this.object.getEyeHeight();
    }

    @Override
    public double getWidth() {
        return this.object.getWidth();
    }

    @Override
    public double getHeight() {
        return this.object.getHeight();
    }
}
