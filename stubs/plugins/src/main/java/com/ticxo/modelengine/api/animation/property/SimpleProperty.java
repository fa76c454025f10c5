// Stand-in for the ModelEngine API: a playing blueprint animation. The time advances with the server ticks
// (AnimationTicker): a ONCE animation finishes at its length, HOLD stays on its last frame, LOOP starts over.
package com.ticxo.modelengine.api.animation.property;

import com.ticxo.modelengine.api.animation.BlueprintAnimation;
import com.ticxo.modelengine.api.animation.blueprint.LoopMode;

/**
 * The forced override is only stored and read back here, and time advances by speed alone;
 * ModelEngine also blends an animation in and out over its lerp times, which this stub never
 * receives.
 */
public class SimpleProperty implements IAnimationProperty {

    private final com.ticxo.modelengine.api.animation.blueprint.BlueprintAnimation animation;
    private final double speed;
    private double time;
    private boolean finished;
    private BlueprintAnimation.LoopMode forcedLoopMode;
    private BlueprintAnimation.OverrideMode override = BlueprintAnimation.OverrideMode.NONE;

    public SimpleProperty(com.ticxo.modelengine.api.animation.blueprint.BlueprintAnimation animation, double speed) {
        this.animation = animation;
        this.speed = speed;
    }

    @Override
    public String getName() {
        return animation.getName();
    }

    @Override
    public double getTime() {
        return time;
    }

    @Override
    public boolean isFinished() {
        return finished;
    }

    @Override
    public void setForceLoopMode(LoopMode loopMode) {
        this.forcedLoopMode = loopMode == null ? null : BlueprintAnimation.LoopMode.valueOf(loopMode.name());
    }

    @Override
    public void setForceLoopMode(BlueprintAnimation.LoopMode loopMode) {
        this.forcedLoopMode = loopMode;
    }

    @Override
    public void setForceOverride(boolean override) {
        this.override = override ? BlueprintAnimation.OverrideMode.OVERRIDE : BlueprintAnimation.OverrideMode.NONE;
    }

    @Override
    public void setForceOverride(BlueprintAnimation.OverrideMode override) {
        this.override = override;
    }

    public BlueprintAnimation.OverrideMode getOverride() {
        return override;
    }

    @Override
    public com.ticxo.modelengine.api.animation.blueprint.BlueprintAnimation getBlueprintAnimation() {
        return animation;
    }

    /** Advances by one tick (1/20 s times the speed). */
    public void tick() {
        if (finished) return;
        BlueprintAnimation.LoopMode mode = forcedLoopMode != null ? forcedLoopMode : animation.getLoopMode();
        time += speed / 20D;
        if (time >= animation.getLength()) {
            switch (mode) {
                case LOOP:
                    time = animation.getLength() <= 0 ? 0 : time % animation.getLength();
                    break;
                case HOLD:
                    time = animation.getLength();
                    break;
                default:
                    time = animation.getLength();
                    finished = true;
            }
        }
    }
}
