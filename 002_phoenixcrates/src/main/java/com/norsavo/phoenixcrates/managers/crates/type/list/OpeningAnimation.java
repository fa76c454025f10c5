/*
 * Groups the three phases of a crate opening: pre-opening, opening and displaying. Any of these
 * phases may be null. The phases can be read as an ordered map and deep-copied. A default
 * animation is built from phases looked up in the animations registry.
 */
package com.norsavo.phoenixcrates.managers.crates.type.list;

import com.norsavo.phoenixcrates.api.crate.animation.AnimationPhase;
import com.norsavo.phoenixcrates.api.crate.animation.PhaseType;
import com.norsavo.phoenixcrates.managers.crates.animations.opening.OpeningPhase;
import com.norsavo.phoenixcrates.managers.crates.animations.opening.data.ColoredOpeningPhaseData;
import com.norsavo.phoenixcrates.managers.crates.animations.opening.data.EmptyOpeningPhaseData;
import com.norsavo.phoenixcrates.registries.AnimationsRegistry;

import java.awt.Color;
import java.util.LinkedHashMap;
import java.util.Map;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@AllArgsConstructor(access = AccessLevel.PROTECTED)
public class OpeningAnimation implements Cloneable {

    /**
     * Uses registry phases PRE_OPENING "DEFAULT", OPENING "NONE" and DISPLAYING "DEFAULT", with
     * white colour data for the displaying phase; the registry must already hold these.
     */
    public static OpeningAnimation defaultAnimation() {
        return new OpeningAnimation(
                new OpeningPhase((AnimationPhase) AnimationsRegistry.getInstance().getPhaseById(PhaseType.PRE_OPENING, "DEFAULT").get(), new EmptyOpeningPhaseData()),
                new OpeningPhase((AnimationPhase) AnimationsRegistry.getInstance().getPhaseById(PhaseType.OPENING, "NONE").get(), new EmptyOpeningPhaseData()),
                new OpeningPhase((AnimationPhase) AnimationsRegistry.getInstance().getPhaseById(PhaseType.DISPLAYING, "DEFAULT").get(), new ColoredOpeningPhaseData(Color.WHITE))
        );
    }

    private OpeningPhase preOpenPhase;
    private OpeningPhase openPhase;
    private OpeningPhase displayPhase;

    /**
     * Builds a fresh map on each call, keyed in the order PRE_OPENING, OPENING, DISPLAYING and
     * omitting null phases; editing the map does not change this animation.
     */
    public Map<PhaseType, OpeningPhase> map() {
        Map<PhaseType, OpeningPhase> map = new LinkedHashMap<>();
        if (preOpenPhase != null) map.put(PhaseType.PRE_OPENING, preOpenPhase);
        if (openPhase != null) map.put(PhaseType.OPENING, openPhase);
        if (displayPhase != null) map.put(PhaseType.DISPLAYING, displayPhase);
        return map;
    }

    @Override
    public OpeningAnimation clone() {
        return new OpeningAnimation(
                preOpenPhase == null ? null : preOpenPhase.clone(),
                openPhase == null ? null : openPhase.clone(),
                displayPhase == null ? null : displayPhase.clone()
        );
    }
}
