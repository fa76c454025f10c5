/*
 * Marks an opening phase with no settings: its properties hold only legacyType = "empty", and a
 * clone is simply a new instance.
 */
package com.norsavo.phoenixcrates.managers.crates.animations.opening.data;

import com.norsavo.phoenixcrates.api.crate.animation.AnimationProperties;

@Deprecated
public class EmptyOpeningPhaseData extends OpeningPhaseData {
    @Override
    public EmptyOpeningPhaseData clone() {
        return new EmptyOpeningPhaseData();
    }

    @Override
    public AnimationProperties asProperties() {
        return AnimationProperties.of("legacyType", "empty");
    }
}
