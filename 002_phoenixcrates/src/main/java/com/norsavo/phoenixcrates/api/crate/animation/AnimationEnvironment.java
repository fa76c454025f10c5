package com.norsavo.phoenixcrates.api.crate.animation;

/**
 * Where a phase runs; AnimationPhase defaults to WORLD unless overridden.
 */
public enum AnimationEnvironment {

    /**
     * Indicates that the animation phase is executed in the world environment.
     */
    WORLD,
    /**
     * Indicates that the animation phase is executed in the GUI environment.
     */
    GUI,
}
