/*
 * Runs one animation phase with its properties through load, tick and unload hooks, and can
 * advance.
 */
package com.norsavo.phoenixcrates.api.crate.animation;

public interface PhaseRunner {

    OpeningAnimationHandler getHandler();

    AnimationPhase getPhase();

    AnimationProperties getProperties();

    void baseLoad();

    void baseTick();

    void baseUnload();

    void nextPhase();

}
