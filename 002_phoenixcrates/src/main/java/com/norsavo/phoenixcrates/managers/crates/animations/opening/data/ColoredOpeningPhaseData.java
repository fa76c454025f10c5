/*
 * Holds a single configurable colour for an opening phase and converts it into animation
 * properties.
 */
package com.norsavo.phoenixcrates.managers.crates.animations.opening.data;

import com.norsavo.phoenixcrates.api.crate.animation.AnimationProperties;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.annotations.ConfigField;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.annotations.Serializable;

import java.awt.Color;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@NoArgsConstructor
@AllArgsConstructor
@Deprecated
@Getter @Setter
@Serializable
public class ColoredOpeningPhaseData extends OpeningPhaseData {
    @ConfigField
    protected Color color = Color.WHITE;

    @Override
    public ColoredOpeningPhaseData clone() {
        return new ColoredOpeningPhaseData(color);
    }

    @Override
    public AnimationProperties asProperties() {
        // Builds the pairs legacyType = "color" and color = the Color object itself.
        return AnimationProperties.of("legacyType", "color", "color", this.color);
    }
}
