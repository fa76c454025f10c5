package com.norsavo.phoenixcrates.lib.common.modelengine.interfaces.animation;

import com.norsavo.phoenixcrates.lib.common.modelengine.interfaces.enums.MegLoopMode;

/**
 * One playing animation of a model.
 */
public interface MegAnimationProperty {

    String getName();

    void setForceLoopMode(MegLoopMode loopMode);

    void setForceOverride(boolean forceOverride);

    boolean isFinished();

    /**
     * Seconds played so far.
     */
    double getTime();

    /**
     * Only simple properties carry a blueprint animation; check isSimpleProperty first.
     */
    MegBlueprintAnimation getBlueprintAnimation();

    boolean isSimpleProperty();
}
