/*
 * Holds one crate's settings for an external model display: the model id, an animation and start
 * delay for each of three phases, idle and close animations, a scale and the engine name. The
 * configured fields start as "empty", "none", 0 or 1.0. engineName is not a config field; it is
 * normalized whenever it is assigned through the constructor or setter, and the no-argument
 * constructor leaves it null. Both phase lookups map PRE_OPENING, OPENING and DISPLAYING to the
 * first, second and third fields and throw for any other phase.
 */
package com.norsavo.phoenixcrates.managers.crates.engine.external;

import com.norsavo.phoenixcrates.api.crate.animation.PhaseType;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.annotations.ConfigField;
import com.norsavo.phoenixcrates.managers.crates.engine.EngineData;
import com.norsavo.phoenixcrates.managers.crates.engine.EngineType;
import com.norsavo.phoenixcrates.managers.crates.engine.PhasedEngineData;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import org.jetbrains.annotations.NotNull;

/**
 * Per-crate data for the external-model display engine.
 *
 * <p>The engine name is normalized whenever it is assigned.</p>
 */
@NoArgsConstructor
@Getter
@Setter
public class ExternalModelEngineData extends EngineData implements PhasedEngineData, Cloneable {

    /**
     * The display component treats "empty" as a model that has not been set up.
     */
    @ConfigField private String modelId = "empty";
    /**
     * "none" in any case means no animation for that slot.
     */
    @ConfigField private String firstPhaseAnimation = "none";
    @ConfigField private String secondPhaseAnimation = "none";
    @ConfigField private String thirdPhaseAnimation = "none";
    @ConfigField private double firstPhaseStartDelay = 0.0D;
    @ConfigField private double secondPhaseStartDelay = 0.0D;
    @ConfigField private double thirdPhaseStartDelay = 0.0D;
    @ConfigField private String idleAnimation = "none";
    @ConfigField private String closeAnimation = "none";
    /**
     * Passed unchanged to the engine when the model spawns.
     */
    @ConfigField private double scale = 1.0D;

    /** The registered {@link com.norsavo.phoenixcrates.api.crate.engine.model.CrateModelEngine} name. */
    private String engineName;

    /**
     * For example, " My Engine " is stored as "my_engine".
     */
    public ExternalModelEngineData(String engineName) {
        this.engineName = ExternalModelEngines.normalize(engineName);
    }

    public void setEngineName(String engineName) {
        this.engineName = ExternalModelEngines.normalize(engineName);
    }

    /**
     * Builds the type from the normalized name, so differently spelled names that normalize alike
     * give equal input.
     */
    @Override
    public EngineType getType() {
        return EngineType.external(engineName);
    }

    @Override
    public double getPhaseStartDelay(@NotNull PhaseType type) {
        return switch (type) {
            case PRE_OPENING -> firstPhaseStartDelay;
            case OPENING -> secondPhaseStartDelay;
            case DISPLAYING -> thirdPhaseStartDelay;
            default -> throw new IllegalArgumentException("Unknown phase \"" + type.name() + "\"");
        };
    }

    /** Returns the raw animation id configured for a phase. */
    public String getPhaseAnimation(@NotNull PhaseType type) {
        return switch (type) {
            case PRE_OPENING -> firstPhaseAnimation;
            case OPENING -> secondPhaseAnimation;
            case DISPLAYING -> thirdPhaseAnimation;
            default -> throw new IllegalArgumentException("Unknown phase \"" + type.name() + "\"");
        };
    }

    /**
     * Goes through the constructor, so the engine name is normalized again, which leaves an
     * already normalized name as it is. The other fields are copied one by one, and the shared
     * strings are immutable.
     */
    @Override
    public ExternalModelEngineData clone() {
        ExternalModelEngineData copy = new ExternalModelEngineData(engineName);
        copy.modelId = modelId;
        copy.firstPhaseAnimation = firstPhaseAnimation;
        copy.secondPhaseAnimation = secondPhaseAnimation;
        copy.thirdPhaseAnimation = thirdPhaseAnimation;
        copy.firstPhaseStartDelay = firstPhaseStartDelay;
        copy.secondPhaseStartDelay = secondPhaseStartDelay;
        copy.thirdPhaseStartDelay = thirdPhaseStartDelay;
        copy.idleAnimation = idleAnimation;
        copy.closeAnimation = closeAnimation;
        copy.scale = scale;
        return copy;
    }
}
