package com.norsavo.phoenixcrates.lib.common.modelengine.interfaces.animation;

/**
 * Version-neutral view of a model's animation player. The version adapters hand every call to the
 * ModelEngine object they wrap.
 */
public interface MegAnimationHandler {

    /**
     * The playing animation of that name, or null when it is not playing.
     */
    MegAnimationProperty getAnimation(String animation);

    void playAnimation(MegAnimationProperty property, boolean force);

    void playAnimation(String animation, double lerpIn, double lerpOut, double speed, boolean force);

    void stopAnimation(String animation);

    void forceStopAllAnimations();
}
