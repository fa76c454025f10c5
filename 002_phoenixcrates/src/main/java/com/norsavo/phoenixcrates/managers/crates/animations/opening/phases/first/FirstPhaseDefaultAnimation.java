/*
 * A first phase with no animation of its own: its first tick moves on to the next phase straight
 * away.
 */
package com.norsavo.phoenixcrates.managers.crates.animations.opening.phases.first;

import com.norsavo.phoenixcrates.api.crate.animation.AnimationProperties;
import com.norsavo.phoenixcrates.managers.crates.animations.OpeningAnimationHandlerImpl;
import com.norsavo.phoenixcrates.registries.animation.AnimationPhaseImpl;
import com.norsavo.phoenixcrates.registries.animation.PhaseRunnerImpl;

public class FirstPhaseDefaultAnimation extends PhaseRunnerImpl {
    public FirstPhaseDefaultAnimation(OpeningAnimationHandlerImpl handler, AnimationPhaseImpl phase, AnimationProperties properties) {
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

    @Override
    public void nextPhase() {
        openCrate();
        super.nextPhase();
    }
}
