/*
 * Pairs an animation phase with the properties it runs with. The properties can come ready-made,
 * be converted from phase data, or start empty. Clone copies the properties through their own
 * clone but shares the phase object.
 */
package com.norsavo.phoenixcrates.managers.crates.animations.opening;

import com.norsavo.phoenixcrates.api.crate.animation.AnimationPhase;
import com.norsavo.phoenixcrates.api.crate.animation.AnimationProperties;
import com.norsavo.phoenixcrates.managers.crates.animations.opening.data.OpeningPhaseData;
import com.norsavo.phoenixcrates.registries.animation.AnimationPhaseImpl;

import lombok.Getter;
import lombok.Setter;

public class OpeningPhase implements Cloneable {
    @Getter
    private final AnimationPhase phase;
    @Getter @Setter
    private AnimationProperties properties;

    @Deprecated
    public OpeningPhase(AnimationPhase type, OpeningPhaseData data) {
        this.phase = type;
        // The data object is only read once, to convert it into properties, and is not kept.
        this.properties = data.asProperties();
    }

    public OpeningPhase(AnimationPhase type, AnimationProperties properties) {
        this.phase = type;
        this.properties = properties;
    }

    public OpeningPhase(AnimationPhaseImpl phase) {
        this.phase = phase;
        // A phase built this way carries no settings until setProperties replaces the empty set.
        this.properties = AnimationProperties.empty();
    }

    @Override
    public OpeningPhase clone() {
        return new OpeningPhase(phase, properties.clone());
    }
}
