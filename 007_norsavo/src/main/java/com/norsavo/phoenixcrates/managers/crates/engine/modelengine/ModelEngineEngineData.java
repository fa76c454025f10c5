/*
 * Holds a crate type's model settings as config fields: model id, one animation and start delay
 * for each of the three phases, idle and close animations and a scale. Defaults of "empty" and
 * "none" mark unset values that the display component treats as no model or no animation.
 * getPhaseStartDelay picks a delay by phase, and clone copies every field into a new instance.
 */
package com.norsavo.phoenixcrates.managers.crates.engine.modelengine;

import com.norsavo.phoenixcrates.api.crate.animation.PhaseType;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.annotations.ConfigField;
import com.norsavo.phoenixcrates.managers.crates.engine.EngineData;
import com.norsavo.phoenixcrates.managers.crates.engine.EngineType;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
@SuppressWarnings({"CloneDoesntCallSuperClone", "unused"})
public class ModelEngineEngineData extends EngineData implements Cloneable {

    // Default "empty" makes the display show a setup placeholder instead of a model.
    @ConfigField private String modelId = "empty";
    @ConfigField private String firstPhaseAnimation = "none";
    @ConfigField private String secondPhaseAnimation = "none";
    @ConfigField private String thirdPhaseAnimation = "none";
    @ConfigField private double firstPhaseStartDelay = 0;
    @ConfigField private double secondPhaseStartDelay = 0;
    @ConfigField private double thirdPhaseStartDelay = 0;
    @ConfigField private String idleAnimation = "none";
    @ConfigField private String closeAnimation = "none";
    @ConfigField private double scale = 1d;

    @Override
    public EngineType getType() {
        return EngineType.valueOf("MODEL_ENGINE");
    }

    // PRE_OPENING, OPENING and DISPLAYING map to the first, second and third delays; any other
    // phase throws IllegalArgumentException.
    public double getPhaseStartDelay(PhaseType phase) {
        switch (phase) {
            case PRE_OPENING:
                return firstPhaseStartDelay;
            case OPENING:
                return secondPhaseStartDelay;
            case DISPLAYING:
                return thirdPhaseStartDelay;
            default:
                throw new IllegalArgumentException("Unknown phase \"" + phase.name() + "\"");
        }
    }

    @Override
    public ModelEngineEngineData clone() {
        // Arguments follow field declaration order, which is the order of Lombok's all-args
        // constructor; reordering fields of the same type would silently swap values here.
        return new ModelEngineEngineData(
                modelId,
                firstPhaseAnimation,
                secondPhaseAnimation,
                thirdPhaseAnimation,
                firstPhaseStartDelay,
                secondPhaseStartDelay,
                thirdPhaseStartDelay,
                idleAnimation,
                closeAnimation,
                scale
        );
    }
}
