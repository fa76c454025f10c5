/*
 * Base type for per-phase settings; every subclass must supply a clone that returns its own type.
 */
package com.norsavo.phoenixcrates.managers.crates.animations.opening.data;

public abstract class OpeningPhaseData {
    @Override
    public abstract OpeningPhaseData clone();
}
