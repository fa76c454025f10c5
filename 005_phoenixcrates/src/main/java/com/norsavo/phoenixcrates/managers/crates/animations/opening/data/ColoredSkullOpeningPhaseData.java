/*
 * Holds the color and texture settings for a skull-style opening phase, readable from and writable
 * to AnimationProperties, where asProperties tags the data with legacyType "skull".
 */
package com.norsavo.phoenixcrates.managers.crates.animations.opening.data;

import com.norsavo.phoenixcrates.api.crate.animation.AnimationProperties;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.annotations.ConfigField;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.annotations.Serializable;

import java.awt.Color;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Serializable
@Getter
@Setter
@NoArgsConstructor(force = true)
@Deprecated
public class ColoredSkullOpeningPhaseData extends OpeningPhaseData {

    /**
     * Defaults to white when neither the constructor nor the properties supply a color.
     */
    @ConfigField
    protected Color color = Color.WHITE;
    /**
     * Default texture value used when the properties carry no "textureSkull" entry.
     */
    @ConfigField
    private String textureSkull = "f98bc63f05f6378bf29ef10e3d82acb3ceb73a720bf80f30bc576d0ad8c40cfb";

    public ColoredSkullOpeningPhaseData(Color color, String textureSkull) {
        this.color = color;
        this.textureSkull = textureSkull;
    }

    public static ColoredSkullOpeningPhaseData fromProperties(AnimationProperties properties) {
        ColoredSkullOpeningPhaseData data = new ColoredSkullOpeningPhaseData();
        // With no properties, the object keeps its field defaults.
        if (properties == null)
            return data;

        // Each lookup passes the current field value as the fallback, so a missing key leaves the
        // default in place.
        data.color = properties.getColorOrDefault("color", data.color);
        data.textureSkull = properties.getPropertyOrDefault("textureSkull", data.textureSkull);

        return data;
    }

    @Override
    public ColoredSkullOpeningPhaseData clone() {
        // The copy reuses the same Color instance, which is immutable in java.awt.
        return new ColoredSkullOpeningPhaseData(color, textureSkull);
    }

    @Override
    public AnimationProperties asProperties() {
        return AnimationProperties.of("legacyType", "skull",
                "color", color,
                "textureSkull", textureSkull);
    }
}
