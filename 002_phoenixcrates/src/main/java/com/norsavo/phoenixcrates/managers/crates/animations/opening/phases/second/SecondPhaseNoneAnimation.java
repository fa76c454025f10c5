/*
 * A second phase that does nothing. Loading and unloading are no-ops, and the first tick passes
 * control to the next phase without opening the crate.
 */
package com.norsavo.phoenixcrates.managers.crates.animations.opening.phases.second;

import com.norsavo.phoenixcrates.api.crate.animation.AnimationProperties;
import com.norsavo.phoenixcrates.managers.crates.animations.OpeningAnimationHandlerImpl;
import com.norsavo.phoenixcrates.registries.animation.AnimationPhaseImpl;
import com.norsavo.phoenixcrates.registries.animation.PhaseRunnerImpl;

public class SecondPhaseNoneAnimation extends PhaseRunnerImpl {
    public SecondPhaseNoneAnimation(OpeningAnimationHandlerImpl handler, AnimationPhaseImpl phase, AnimationProperties properties) {
        super(handler, phase, properties);
    }

    @Override
    public void load() { }

    @Override
    public void tick() {
        this.nextPhase();
    }

    @Override
    public void unload() { }
}
