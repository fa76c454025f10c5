/*
 * Exposes a blueprint animation's length and loop mode through the plugin's MegBlueprintAnimation
 * interface, converting the engine loop mode to MegLoopMode by name.
 */
package com.norsavo.phoenixcrates.lib.common.modelengine.v4_0_3.animation;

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
        return this.object.getLength();
    }

    @Override
    public MegLoopMode getLoopMode() {
        // This relies on toString giving the engine constant's name. A mode with no matching
        // MegLoopMode constant makes valueOf throw IllegalArgumentException.
        return MegLoopMode.valueOf(this.object.getLoopMode().toString());
    }
}
