// Stand-in for the ModelEngine API: one playing animation. The loop-mode and override setters exist in the R3 and the
// R4 forms.
package com.ticxo.modelengine.api.animation.property;

import com.ticxo.modelengine.api.animation.BlueprintAnimation;
import com.ticxo.modelengine.api.animation.blueprint.LoopMode;

public interface IAnimationProperty {

    String getName();

    /** Seconds played so far. */
    double getTime();

    boolean isFinished();

    void setForceLoopMode(LoopMode loopMode);

    void setForceLoopMode(BlueprintAnimation.LoopMode loopMode);

    void setForceOverride(boolean override);

    void setForceOverride(BlueprintAnimation.OverrideMode override);

    /** The blueprint animation played, or null. */
    BlueprintAnimation getBlueprintAnimation();
}
