// Stand-in for the ModelEngine API, R3 generation: an active model's animation player. The R4 type
// (animation.handler.AnimationHandler) extends this one with the same members, so ActiveModel.getAnimationHandler()
// answers a type both the R3.1.4 and the R4.0.x adapters accept, and all of them compile in one pass.
package com.ticxo.modelengine.api.animation;

import com.ticxo.modelengine.api.animation.property.IAnimationProperty;

public interface AnimationHandler {

    /** The playing animation of that name, or null. */
    IAnimationProperty getAnimation(String name);

    void playAnimation(IAnimationProperty property, boolean force);

    /** Starts the blueprint animation of that name; null when the blueprint has none. */
    IAnimationProperty playAnimation(String name, double lerpIn, double lerpOut, double speed, boolean force);

    void stopAnimation(String name);

    void forceStopAllAnimations();
}
