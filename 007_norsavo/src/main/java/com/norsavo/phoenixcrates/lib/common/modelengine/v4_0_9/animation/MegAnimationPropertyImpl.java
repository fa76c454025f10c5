/*
 * Wraps a ModelEngine IAnimationProperty behind MegAnimationProperty and translates settings into
 * BlueprintAnimation's loop and override enums. The blueprint animation can be read only when the
 * wrapped property is a SimpleProperty. Callers can test isSimpleProperty() before calling
 * getBlueprintAnimation().
 */
package com.norsavo.phoenixcrates.lib.common.modelengine.v4_0_9.animation;

import com.norsavo.phoenixcrates.lib.common.modelengine.interfaces.animation.MegAnimationProperty;
import com.norsavo.phoenixcrates.lib.common.modelengine.interfaces.enums.MegLoopMode;
import com.ticxo.modelengine.api.animation.BlueprintAnimation;
import com.ticxo.modelengine.api.animation.property.IAnimationProperty;
import com.ticxo.modelengine.api.animation.property.SimpleProperty;

import java.util.Objects;

import lombok.Getter;

/**
 * Lombok generates getObject(), which MegAnimationHandlerImpl uses to hand the raw property back
 * to ModelEngine.
 */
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
        // The mapping goes by constant name, so each MegLoopMode name must exist in
        // BlueprintAnimation.LoopMode or valueOf throws IllegalArgumentException. A null mode
        // throws NullPointerException.
        this.object.setForceLoopMode(BlueprintAnimation.LoopMode.valueOf(loopMode.name()));
    }

    @Override
    public void setForceOverride(boolean forceOverride) {
        // true maps to OVERRIDE and false to NONE.
        this.object.setForceOverride(forceOverride ? BlueprintAnimation.OverrideMode.OVERRIDE : BlueprintAnimation.OverrideMode.NONE);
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
