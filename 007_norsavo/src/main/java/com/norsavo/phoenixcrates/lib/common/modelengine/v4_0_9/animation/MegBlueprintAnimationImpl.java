/*
 * Read-only wrapper over a ModelEngine BlueprintAnimation that gives its length and its loop mode
 * as a MegLoopMode.
 */
package com.norsavo.phoenixcrates.lib.common.modelengine.v4_0_9.animation;

import com.norsavo.phoenixcrates.lib.common.modelengine.interfaces.animation.MegBlueprintAnimation;
import com.norsavo.phoenixcrates.lib.common.modelengine.interfaces.enums.MegLoopMode;
import com.ticxo.modelengine.api.animation.BlueprintAnimation;

import java.util.Objects;

import lombok.Getter;

@Getter
public class MegBlueprintAnimationImpl implements MegBlueprintAnimation {

    private final BlueprintAnimation object;

    public MegBlueprintAnimationImpl(BlueprintAnimation object) {
        this.object = Objects.requireNonNull(object);
    }

    @Override
    public double getLength() {
        return object.getLength();
    }

    @Override
    public MegLoopMode getLoopMode() {
        // Converts through the constant's toString() text, so text that matches no MegLoopMode
        // constant makes valueOf throw IllegalArgumentException.
        return MegLoopMode.valueOf(this.object.getLoopMode().toString());
    }
}
