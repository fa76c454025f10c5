/*
 * Adapts a ModelEngine AnimationHandler to the MegAnimationHandler interface by forwarding each
 * call to the wrapped handler. Properties leave wrapped in MegAnimationPropertyImpl. They come
 * back in unwrapped through that class's Lombok getObject().
 */
package com.norsavo.phoenixcrates.lib.common.modelengine.v4_0_9.animation;

import com.norsavo.phoenixcrates.lib.common.modelengine.interfaces.animation.MegAnimationHandler;
import com.norsavo.phoenixcrates.lib.common.modelengine.interfaces.animation.MegAnimationProperty;
import com.ticxo.modelengine.api.animation.handler.AnimationHandler;
import com.ticxo.modelengine.api.animation.property.IAnimationProperty;

import java.util.Objects;

public class MegAnimationHandlerImpl implements MegAnimationHandler {

    private final AnimationHandler object;

    /**
     * A null handler throws NullPointerException here, so the forwarding methods never need to
     * check it.
     */
    public MegAnimationHandlerImpl(AnimationHandler object) {
        this.object = Objects.requireNonNull(object);
    }

    @Override
    public MegAnimationPropertyImpl getAnimation(String animation) {
        // A missing animation returns null rather than a wrapper, because the wrapper constructor
        // rejects null.
        IAnimationProperty property = this.object.getAnimation(animation);
        return property == null ? null : new MegAnimationPropertyImpl(property);
    }

    @Override
    public void playAnimation(MegAnimationProperty property, boolean force) {
        // The property must be a MegAnimationPropertyImpl, or the cast throws ClassCastException.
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
