/*
 * Describes a crate opening as up to three phases: pre-opening, opening and displaying. Any phase
 * may be null. defaultAnimation fills all three from AnimationsRegistry. map() exposes only the
 * phases that are set, keyed by PhaseType in a fixed order. clone copies each phase through
 * OpeningPhase.clone so the copies can be edited separately.
 */
package com.norsavo.phoenixcrates.managers.crates.type.list;

import com.norsavo.phoenixcrates.api.crate.animation.PhaseType;
import com.norsavo.phoenixcrates.managers.crates.animations.opening.OpeningPhase;
import com.norsavo.phoenixcrates.managers.crates.animations.opening.data.ColoredOpeningPhaseData;
import com.norsavo.phoenixcrates.managers.crates.animations.opening.data.EmptyOpeningPhaseData;
import com.norsavo.phoenixcrates.registries.AnimationsRegistry;

import java.awt.Color;
import java.util.LinkedHashMap;
import java.util.Map;

public class OpeningAnimation implements Cloneable {
    private OpeningPhase preOpenPhase;
    private OpeningPhase openPhase;
    private OpeningPhase displayPhase;


    /**
     * Each registry lookup is unwrapped with get() without a check, so all three ids must already
     * be registered when this runs. Only the displaying phase gets data, a white colour; the other
     * two get empty data.
     */
    public static OpeningAnimation defaultAnimation() {
        return new OpeningAnimation(
                new OpeningPhase(AnimationsRegistry.getInstance().getPhaseById(PhaseType.PRE_OPENING, "DEFAULT").get(), new EmptyOpeningPhaseData()),
                new OpeningPhase(AnimationsRegistry.getInstance().getPhaseById(PhaseType.OPENING, "NONE").get(), new EmptyOpeningPhaseData()),
                new OpeningPhase(AnimationsRegistry.getInstance().getPhaseById(PhaseType.DISPLAYING, "DEFAULT").get(), new ColoredOpeningPhaseData(Color.WHITE))
        );
    }

    /**
     * Every argument may be null. map() skips null phases and clone() keeps them null.
     */
    protected OpeningAnimation(OpeningPhase preOpenPhase, OpeningPhase openPhase, OpeningPhase displayPhase) {
        this.preOpenPhase = preOpenPhase;
        this.openPhase = openPhase;
        this.displayPhase = displayPhase;
    }

    /**
     * A new LinkedHashMap is built on each call, so entries come out in the order PRE_OPENING,
     * OPENING, DISPLAYING. For example, with openPhase null the result holds two entries:
     * PRE_OPENING, then DISPLAYING. Adding or removing entries does not touch the fields, but the
     * OpeningPhase values are the same objects the fields hold.
     */
    public Map<PhaseType, OpeningPhase> map() {
        Map<PhaseType, OpeningPhase> map = new LinkedHashMap<>();

        if (preOpenPhase != null)
            map.put(PhaseType.PRE_OPENING, preOpenPhase);

        if (openPhase != null)
            map.put(PhaseType.OPENING, openPhase);

        if (displayPhase != null)
            map.put(PhaseType.DISPLAYING, displayPhase);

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

    public void setPreOpenPhase(OpeningPhase preOpenPhase) {
        this.preOpenPhase = preOpenPhase;
    }

    public void setOpenPhase(OpeningPhase openPhase) {
        this.openPhase = openPhase;
    }

    public void setDisplayPhase(OpeningPhase displayPhase) {
        this.displayPhase = displayPhase;
    }

    public OpeningPhase getPreOpenPhase() {
        return preOpenPhase;
    }

    public OpeningPhase getOpenPhase() {
        return openPhase;
    }

    public OpeningPhase getDisplayPhase() {
        return displayPhase;
    }
}
