/*
 * Implemented by engine data that can delay the start of a given animation phase.
 */
package com.norsavo.phoenixcrates.managers.crates.engine;

import com.norsavo.phoenixcrates.api.crate.animation.PhaseType;

public interface PhasedEngineData {
    double getPhaseStartDelay(PhaseType phase);
}
