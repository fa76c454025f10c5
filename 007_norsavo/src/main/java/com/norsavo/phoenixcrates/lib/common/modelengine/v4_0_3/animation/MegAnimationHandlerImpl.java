/*
 * Adapts the model engine's animation handler to the plugin's version-neutral MegAnimationHandler
 * interface by forwarding every call to the wrapped handler. Animation properties cross the
 * boundary as MegAnimationPropertyImpl wrappers: lookups wrap the engine result, and playback
 * unwraps it again.
 */
package com.norsavo.phoenixcrates.lib.common.modelengine.v4_0_3.animation;

import com.norsavo.phoenixcrates.lib.common.modelengine.interfaces.animation.MegAnimationHandler;
import com.norsavo.phoenixcrates.lib.common.modelengine.interfaces.animation.MegAnimationProperty;
import com.ticxo.modelengine.api.animation.handler.AnimationHandler;
import com.ticxo.modelengine.api.animation.property.IAnimationProperty;

import java.util.Objects;

public class MegAnimationHandlerImpl implements MegAnimationHandler {

    private final AnimationHandler object;

    public MegAnimationHandlerImpl(AnimationHandler object) {
        this.object = Objects.requireNonNull(object);
    }

    @Override
    public MegAnimationPropertyImpl getAnimation(String name) {
        IAnimationProperty animation = this.object.getAnimation(name);
        // A missing animation yields null rather than a wrapper, because the wrapper constructor
        // rejects null.
        return animation == null ? null : new MegAnimationPropertyImpl(animation);
    }

    @Override
    public void playAnimation(MegAnimationProperty property, boolean force) {
        // The property must be a MegAnimationPropertyImpl, such as one returned by getAnimation.
        // Any other implementation fails the cast with ClassCastException.
        this.object.playAnimation(((MegAnimationPropertyImpl)property).getObject(), force);
    }

    @Override
    public void playAnimation(String name, double lerpIn, double lerpOut, double speed, boolean force) {
        this.object.playAnimation(name, lerpIn, lerpOut, speed, force);
    }

    @Override
    public void stopAnimation(String name) {
        this.object.stopAnimation(name);
    }

    @Override
    public void forceStopAllAnimations() {
        this.object.forceStopAllAnimations();
    }
}
