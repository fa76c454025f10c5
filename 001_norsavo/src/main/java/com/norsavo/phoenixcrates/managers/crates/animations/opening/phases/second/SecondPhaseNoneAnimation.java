/*
 * An empty second phase: load and unload do nothing, and the first tick hands control to the next
 * phase.
 */
package com.norsavo.phoenixcrates.managers.crates.animations.opening.phases.second;

import com.norsavo.phoenixcrates.managers.crates.animations.OpeningCrateAnimationSession;
import com.norsavo.phoenixcrates.managers.crates.animations.opening.OpeningPhaseAnimation;
import com.norsavo.phoenixcrates.managers.crates.animations.opening.OpeningPhaseType;
import com.norsavo.phoenixcrates.managers.crates.animations.opening.data.EmptyOpeningPhaseData;

public class SecondPhaseNoneAnimation extends OpeningPhaseAnimation<EmptyOpeningPhaseData> {
    public SecondPhaseNoneAnimation(OpeningCrateAnimationSession animation, OpeningPhaseType type, EmptyOpeningPhaseData data) {
        super(animation, type, data);
    }

    @Override
    public void load() {
        // Do nothing.
    }

    @Override
    public void tick() {
        // Called on the first tick, so this phase lasts a single tick.
        nextPhase();
    }

    @Override
    public void unload() {
        // Do nothing.
    }

}
