/*
 * Wraps one engine animation property behind MegAnimationProperty and hands its name, timing,
 * finish state and override flags through to it. Loop modes are translated from the plugin enum to
 * the engine enum by constant name. Blueprint access is limited to SimpleProperty instances, which
 * callers can check first with isSimpleProperty.
 */
package com.norsavo.phoenixcrates.lib.common.modelengine.v4_0_3.animation;

import com.norsavo.phoenixcrates.lib.common.modelengine.interfaces.animation.MegAnimationProperty;
import com.norsavo.phoenixcrates.lib.common.modelengine.interfaces.enums.MegLoopMode;
import com.ticxo.modelengine.api.animation.BlueprintAnimation;
import com.ticxo.modelengine.api.animation.property.IAnimationProperty;
import com.ticxo.modelengine.api.animation.property.SimpleProperty;

import java.util.Objects;

import lombok.Getter;

@Getter
public class MegAnimationPropertyImpl implements MegAnimationProperty {

    private final IAnimationProperty object;

    public MegAnimationPropertyImpl(IAnimationProperty object) {
        this.object = Objects.requireNonNull(object);
    }

    @Override
    public String getName() {
        return this.object.getName();
    }

    @Override
    public void setForceLoopMode(MegLoopMode loopMode) {
        // Conversion goes by constant name, so each MegLoopMode constant needs a
        // BlueprintAnimation.LoopMode constant of the same name, or valueOf throws
        // IllegalArgumentException. A null loopMode throws NullPointerException.
        this.object.setForceLoopMode(BlueprintAnimation.LoopMode.valueOf(loopMode.name()));
    }

    @Override
    public void setForceOverride(boolean forceOverride) {
        this.object.setForceOverride(forceOverride);
    }

    @Override
    public boolean isFinished() {
        return this.object.isFinished();
    }

    @Override
    public double getTime() {
        return this.object.getTime();
    }

    @Override
    public MegBlueprintAnimationImpl getBlueprintAnimation() {
        // Non-simple properties are rejected with IllegalStateException instead of returning null.
        // A null result therefore means a SimpleProperty that has no blueprint animation.
        if (!(this.object instanceof SimpleProperty)) {
            throw new IllegalStateException("Only SimpleProperty objects have access to this method, founded " + this.object.getClass().getSimpleName());
        }
        return this.object.getBlueprintAnimation() == null ? null : new MegBlueprintAnimationImpl(this.object.getBlueprintAnimation());
    }

    @Override
    public boolean isSimpleProperty() {
        return this.object instanceof SimpleProperty;
    }
}
