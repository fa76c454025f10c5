/*
 * Holds the configurable settings for a skull-based opening phase: a tint colour, white by
 * default, and a skull texture identifier. clone builds a new instance from the same two values.
 */
package com.norsavo.phoenixcrates.managers.crates.animations.opening.data;

import com.norsavo.phoenixcrates.lib.common.utils.configuration.annotations.ConfigField;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.annotations.Serializable;

import java.awt.Color;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
@Serializable
public class ColoredSkullOpeningPhaseData extends OpeningPhaseData {
    @ConfigField protected Color color = Color.WHITE;
    @ConfigField private String textureSkull = "f98bc63f05f6378bf29ef10e3d82acb3ceb73a720bf80f30bc576d0ad8c40cfb";

    public ColoredSkullOpeningPhaseData(Color color, String textureSkull) {
        this.color = color;
        this.textureSkull = textureSkull;
    }

    @Override
    public ColoredSkullOpeningPhaseData clone() {
        // The copy shares the Color and String objects with the original, and neither type can be
        // changed once created.
        return new ColoredSkullOpeningPhaseData(color, textureSkull);
    }
}
