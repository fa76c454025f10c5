package com.norsavo.phoenixcrates.lib.common.modelengine.interfaces.animation;

import com.norsavo.phoenixcrates.lib.common.modelengine.interfaces.enums.MegLoopMode;

/**
 * An animation as a model blueprint defines it.
 */
public interface MegBlueprintAnimation {

    /**
     * Length in seconds.
     */
    double getLength();

    MegLoopMode getLoopMode();
}
