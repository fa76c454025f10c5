/*
 * Holds the key-model settings for an opening phase: whether the key item serves as the model, its
 * alignment, and an XYZ offset. fromProperties reads these from AnimationProperties. asProperties
 * writes them back under the same key names, tagged legacyType "key", with alignment stored as the
 * enum constant name. KeyAlignment classifies each orientation for the code that places the model.
 */
package com.norsavo.phoenixcrates.managers.crates.animations.opening.data;

import com.norsavo.phoenixcrates.api.crate.animation.AnimationProperties;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.annotations.ConfigField;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.annotations.Serializable;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Serializable
@Getter
@Setter
@NoArgsConstructor(force = true)
@Deprecated
public class KeybasedOpeningPhaseData extends OpeningPhaseData {

    @ConfigField
    protected boolean useKeyAsModel = false;
    @ConfigField
    protected KeyAlignment alignment = KeyAlignment.VERTICAL;
    /**
     * Offsets default to zero, so an unconfigured phase applies no shift on any axis.
     */
    @ConfigField
    protected double offsetX = 0.0;
    @ConfigField
    protected double offsetY = 0.0;
    @ConfigField
    protected double offsetZ = 0.0;

    public KeybasedOpeningPhaseData(boolean useKeyAsModel, KeyAlignment alignment, double offsetX, double offsetY, double offsetZ) {
        this.useKeyAsModel = useKeyAsModel;
        this.alignment = alignment;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.offsetZ = offsetZ;
    }

    public static KeybasedOpeningPhaseData fromProperties(AnimationProperties properties) {
        KeybasedOpeningPhaseData data = new KeybasedOpeningPhaseData();
        // With null properties, every field keeps its default, for example VERTICAL alignment and
        // no offset.
        if (properties == null)
            return data;

        data.useKeyAsModel = properties.getPropertyOrDefault("useKeyAsModel", data.useKeyAsModel);
        // Alignment is read as an enum, matching asProperties, which writes alignment.name(), so
        // the value round-trips by constant name.
        data.alignment = properties.getEnumOrDefault("alignment", data.alignment);
        data.offsetX = properties.getPropertyOrDefault("offsetX", data.offsetX);
        data.offsetY = properties.getPropertyOrDefault("offsetY", data.offsetY);
        data.offsetZ = properties.getPropertyOrDefault("offsetZ", data.offsetZ);

        return data;
    }

    @Override
    public KeybasedOpeningPhaseData clone() {
        // Every field is a primitive or an enum constant, so the copy shares no mutable state with
        // the original.
        return new KeybasedOpeningPhaseData(useKeyAsModel, alignment, offsetX, offsetY, offsetZ);
    }

    @Override
    public AnimationProperties asProperties() {
        return AnimationProperties.of("legacyType", "key",
                "useKeyAsModel", useKeyAsModel,
                "alignment", alignment.name(),
                "offsetX", offsetX,
                "offsetY", offsetY,
                "offsetZ", offsetZ);
    }

    /**
     * Each constant is exactly one of vertical or horizontal, and isInverted marks the two
     * INVERTED_ variants. For example, INVERTED_VERTICAL gives isVertical true, isHorizontal false
     * and isInverted true.
     */
    public enum KeyAlignment {
        HORIZONTAL,
        VERTICAL,
        INVERTED_HORIZONTAL,
        INVERTED_VERTICAL;

        public boolean isVertical() {
            return this.equals(INVERTED_VERTICAL) || this.equals(VERTICAL);
        }

        public boolean isHorizontal() {
            return this.equals(INVERTED_HORIZONTAL) || this.equals(HORIZONTAL);
        }

        public boolean isInverted() {
            return this.equals(INVERTED_HORIZONTAL) || this.equals(INVERTED_VERTICAL);
        }
    }
}
