/*
 * Base for phase data that can copy itself and convert into AnimationProperties, which
 * OpeningPhase's data constructor relies on.
 */
package com.norsavo.phoenixcrates.managers.crates.animations.opening.data;

import com.norsavo.phoenixcrates.api.crate.animation.AnimationProperties;

@Deprecated
public abstract class OpeningPhaseData {
    @Override
    public abstract OpeningPhaseData clone();
    public abstract AnimationProperties asProperties();
}
