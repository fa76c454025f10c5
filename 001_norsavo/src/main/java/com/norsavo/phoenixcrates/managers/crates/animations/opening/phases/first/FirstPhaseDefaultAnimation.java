/*
 * A first phase with no visual effect. On its first tick it opens the crate and immediately moves
 * on to the next phase, so the phase lasts a single tick.
 */
package com.norsavo.phoenixcrates.managers.crates.animations.opening.phases.first;

import com.norsavo.phoenixcrates.managers.crates.animations.OpeningCrateAnimationSession;
import com.norsavo.phoenixcrates.managers.crates.animations.opening.OpeningPhaseAnimation;
import com.norsavo.phoenixcrates.managers.crates.animations.opening.OpeningPhaseType;
import com.norsavo.phoenixcrates.managers.crates.animations.opening.data.EmptyOpeningPhaseData;

public class FirstPhaseDefaultAnimation extends OpeningPhaseAnimation<EmptyOpeningPhaseData> {
    public FirstPhaseDefaultAnimation(OpeningCrateAnimationSession animation, OpeningPhaseType type, EmptyOpeningPhaseData data) {
        super(animation, type, data);
    }

    @Override
    public void load() {

    }

    @Override
    public void tick() {
        nextPhase();
    }

    @Override
    public void unload() {

    }

    @Override
    public void nextPhase() {
        animation.openCrate();
        super.nextPhase();
    }
}
