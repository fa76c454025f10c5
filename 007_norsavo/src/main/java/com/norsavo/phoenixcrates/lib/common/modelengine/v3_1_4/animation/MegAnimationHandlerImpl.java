/*
 * Adapts a ModelEngine AnimationHandler to the plugin's MegAnimationHandler interface, passing
 * each call straight to the wrapped handler. Animation properties cross the boundary in both
 * directions. getAnimation wraps what the library returns in a MegAnimationPropertyImpl. The
 * property-based playAnimation unwraps that wrapper again, so it only accepts properties created
 * by this layer.
 */
package com.norsavo.phoenixcrates.lib.common.modelengine.v3_1_4.animation;

import com.norsavo.phoenixcrates.lib.common.modelengine.interfaces.animation.MegAnimationHandler;
import com.norsavo.phoenixcrates.lib.common.modelengine.interfaces.animation.MegAnimationProperty;
import com.ticxo.modelengine.api.animation.AnimationHandler;
import com.ticxo.modelengine.api.animation.property.IAnimationProperty;

import java.util.Objects;

public class MegAnimationHandlerImpl implements MegAnimationHandler {
    
    private final AnimationHandler object;
    
    public MegAnimationHandlerImpl(AnimationHandler object) {
        this.object = Objects.requireNonNull(object);
    }
    
    @Override
    public MegAnimationPropertyImpl getAnimation(String animation) {
        IAnimationProperty animationProperty = object.getAnimation(animation);
        // The library's null for an unknown animation name is passed back as null, because the
        // wrapper constructor rejects null.
        return animationProperty == null ? null : new MegAnimationPropertyImpl(animationProperty);
    }
    
    @Override
    public void playAnimation(MegAnimationProperty property, boolean force) {
        // The cast throws ClassCastException for any MegAnimationProperty that is not a
        // MegAnimationPropertyImpl.
        object.playAnimation(((MegAnimationPropertyImpl)property).getObject(), force);
    }
    
    @Override
    public void playAnimation(String animation, double lerpIn, double lerpOut, double speed, boolean force) {
        object.playAnimation(animation, lerpIn, lerpOut, speed, force);
    }
    
    @Override
    public void stopAnimation(String animation) {
        object.stopAnimation(animation);
    }
    
    @Override
    public void forceStopAllAnimations() {
        object.forceStopAllAnimations();
    }
}
