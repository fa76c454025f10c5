/*
 * Phase data with no settings; clone simply returns a fresh instance.
 */
package com.norsavo.phoenixcrates.managers.crates.animations.opening.data;

public class EmptyOpeningPhaseData extends OpeningPhaseData {
    @Override
    public EmptyOpeningPhaseData clone() {
        return new EmptyOpeningPhaseData();
    }
}
