/*
 * Holds the per-crate BetterModel settings read from config. These are a model id, one animation
 * name for each of the three opening phases plus idle and close, a start delay per phase, and a
 * scale. The defaults are model id "empty", animation names "none", delays 0 and scale 1.
 */
package com.norsavo.phoenixcrates.managers.crates.engine.bettermodel;

import com.norsavo.phoenixcrates.api.crate.animation.PhaseType;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.annotations.ConfigField;
import com.norsavo.phoenixcrates.managers.crates.engine.EngineData;
import com.norsavo.phoenixcrates.managers.crates.engine.EngineType;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@NoArgsConstructor
@AllArgsConstructor
@Setter @Getter
public class BetterModelEngineData extends EngineData implements Cloneable {
    @ConfigField
    private String modelId = "empty";
    @ConfigField
    private String firstPhaseAnimation = "none";
    @ConfigField
    private String secondPhaseAnimation = "none";
    @ConfigField
    private String thirdPhaseAnimation = "none";
    @ConfigField
    private double firstPhaseStartDelay = 0;
    @ConfigField
    private double secondPhaseStartDelay = 0;
    @ConfigField
    private double thirdPhaseStartDelay = 0;
    @ConfigField
    private String idleAnimation = "none";
    @ConfigField
    private String closeAnimation = "none";
    @ConfigField
    private double scale = 1;

    @Override
    public EngineType getType() {
        // Looks up the engine by the same name that BetterModelEngine.getName returns.
        return EngineType.valueOf("BETTER_MODEL");
    }

    public double getPhaseStartDelay(PhaseType type) {
        // Maps PRE_OPENING to the first delay, OPENING to the second and DISPLAYING to the third.
        // For example, OPENING with secondPhaseStartDelay 1.5 returns 1.5, and any other phase
        // type throws IllegalArgumentException.
        return switch (type) {
            case PRE_OPENING -> this.firstPhaseStartDelay;
            case OPENING -> this.secondPhaseStartDelay;
            case DISPLAYING -> this.thirdPhaseStartDelay;
            default -> throw new IllegalArgumentException("Unknown phase \"" + type.name() + "\"");
        };
    }

    @Override
    public BetterModelEngineData clone() {
        // The arguments follow the field declaration order that the all-arguments constructor
        // uses; reordering the fields would silently swap values here.
        return new BetterModelEngineData(this.modelId, this.firstPhaseAnimation, this.secondPhaseAnimation, this.thirdPhaseAnimation, this.firstPhaseStartDelay, this.secondPhaseStartDelay, this.thirdPhaseStartDelay, this.idleAnimation, this.closeAnimation, this.scale);
    }
}
