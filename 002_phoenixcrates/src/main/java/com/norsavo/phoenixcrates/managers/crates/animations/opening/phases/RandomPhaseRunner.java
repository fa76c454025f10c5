/*
 * Runs a randomly chosen phase of the same phase type in its own place. load filters the
 * registry's phases for that type, picks one, builds that phase's runner with this runner's
 * handler and properties, and loads it. tick and unload then forward to that delegate. If no phase
 * qualifies, the runner moves to the next phase at once, and later ticks do the same because the
 * delegate stays null.
 */
package com.norsavo.phoenixcrates.managers.crates.animations.opening.phases;

import com.norsavo.phoenixcrates.Crates;
import com.norsavo.phoenixcrates.api.crate.animation.AnimationPhase;
import com.norsavo.phoenixcrates.api.crate.animation.AnimationProperties;
import com.norsavo.phoenixcrates.limbo.Edition;
import com.norsavo.phoenixcrates.managers.crates.animations.OpeningAnimationHandlerImpl;
import com.norsavo.phoenixcrates.registries.AnimationsRegistry;
import com.norsavo.phoenixcrates.registries.animation.AddonLockedAnimationPhaseImpl;
import com.norsavo.phoenixcrates.registries.animation.AnimationPhaseImpl;
import com.norsavo.phoenixcrates.registries.animation.PhaseRunnerImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

public class RandomPhaseRunner extends PhaseRunnerImpl {
    /**
     * Null until load picks a phase, and it stays null when filtering leaves no candidate; tick
     * and unload both check for this.
     */
    private PhaseRunnerImpl delegate;

    public RandomPhaseRunner(OpeningAnimationHandlerImpl handler, AnimationPhaseImpl phase, AnimationProperties properties) {
        super(handler, phase, properties);
    }

    @Override
    public void load() {
        Collection<AnimationPhase> phases = AnimationsRegistry.getInstance().getPhases(this.phase.getType());;
        boolean lite = Crates.getPlugin().getEdition() == Edition.LITE;
        List<AnimationPhase> availablePhases = new ArrayList<>();

        for (AnimationPhase phase : phases) {
            if (phase.getId().equals("RANDOM") || phase.getId().equals("NONE"))
                // No recursive animations.
                continue;
            if (phase instanceof AddonLockedAnimationPhaseImpl)
                // No addon locked animations in randomization.
                continue;
            if (lite && phase.isPremium())
                // No premium in lite.
                continue;
            // Phases reporting they do not fit the running server version are dropped too.
            if (!phase.isVersionCompatible())
                continue;
            availablePhases.add(phase);
        }

        if (availablePhases.isEmpty()) {
            nextPhase();
            return;
        }

        // nextInt(size) gives an index from 0 to size-1, so with three candidates each has a
        // one-in-three chance.
        AnimationPhase randomPhase = availablePhases.get(ThreadLocalRandom.current().nextInt(availablePhases.size()));
        // The cast expects createRunner to return a PhaseRunnerImpl; any other runner type throws
        // ClassCastException here.
        delegate = (PhaseRunnerImpl) randomPhase.createRunner(handler, properties);
        delegate.load();
    }

    @Override
    public void tick() {
        if (delegate == null) {
            nextPhase();
            return;
        }
        delegate.tick();
    }

    @Override
    public void unload() {
        if (delegate != null)
            delegate.unload();
    }
}
