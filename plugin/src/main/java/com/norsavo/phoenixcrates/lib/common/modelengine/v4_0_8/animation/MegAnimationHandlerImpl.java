/*
 * Adapts a ModelEngine animation handler to the version-neutral MegAnimationHandler by passing
 * each call to the wrapped handler. Lookups come back wrapped in the 4.0.9 property adapter, and
 * the property overload of playAnimation unwraps that adapter again, so a property to be played
 * should come from getAnimation.
 */
package com.norsavo.phoenixcrates.lib.common.modelengine.v4_0_8.animation;

import com.norsavo.phoenixcrates.lib.common.modelengine.interfaces.animation.MegAnimationHandler;
import com.norsavo.phoenixcrates.lib.common.modelengine.interfaces.animation.MegAnimationProperty;
import com.norsavo.phoenixcrates.lib.common.modelengine.v4_0_9.animation.MegAnimationPropertyImpl;
import com.ticxo.modelengine.api.animation.handler.AnimationHandler;
import com.ticxo.modelengine.api.animation.property.IAnimationProperty;

import java.util.Objects;

/**
 * Adapter over ModelEngine's AnimationHandler. Its properties are the 4.0.9 property adapters,
 * since 4.0.8 plays animations the same way.
 */
public class MegAnimationHandlerImpl implements MegAnimationHandler {

    /**
     * Every method forwards to this handler; the constructor rejects null, so no method has to
     * check it.
     */
    private final AnimationHandler object;

    public MegAnimationHandlerImpl(AnimationHandler object) {
        this.object = Objects.requireNonNull(object);
    }

    @Override
    public MegAnimationPropertyImpl getAnimation(String animation) {
        IAnimationProperty property = this.object.getAnimation(animation);
        // An unknown name gives null rather than an adapter around null, so callers must test the
        // result before playing it.
        return property == null ? null : new MegAnimationPropertyImpl(property);
    }

    @Override
    public void playAnimation(MegAnimationProperty property, boolean force) {
        // Only properties made by the adapter layer can be unwrapped; others throw
        // ClassCastException.
        this.object.playAnimation(((MegAnimationPropertyImpl) property).getObject(), force);
    }

    @Override
    public void playAnimation(String animation, double lerpIn, double lerpOut, double speed, boolean force) {
        this.object.playAnimation(animation, lerpIn, lerpOut, speed, force);
    }

    @Override
    public void stopAnimation(String animation) {
        this.object.stopAnimation(animation);
    }

    @Override
    public void forceStopAllAnimations() {
        this.object.forceStopAllAnimations();
    }
}
