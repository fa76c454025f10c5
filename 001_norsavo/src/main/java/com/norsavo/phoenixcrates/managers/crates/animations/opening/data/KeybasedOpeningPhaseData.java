/*
 * Holds the configurable settings for a phase that displays a key. They are whether the key is
 * used as the model, how it is aligned, and an x/y/z offset that defaults to zero. clone copies
 * all five values into a new instance.
 */
package com.norsavo.phoenixcrates.managers.crates.animations.opening.data;

import com.norsavo.phoenixcrates.lib.common.utils.configuration.annotations.ConfigField;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.annotations.Serializable;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
@Serializable
public class KeybasedOpeningPhaseData extends OpeningPhaseData {
    @ConfigField protected boolean useKeyAsModel = false;
    /**
     * Defaults to an upright, non-inverted key when the configuration gives no value.
     */
    @ConfigField protected KeyAlignment alignment = KeyAlignment.VERTICAL;
    @ConfigField protected double offsetX = 0.D;
    @ConfigField protected double offsetY = 0.D;
    @ConfigField protected double offsetZ = 0.D;

    public KeybasedOpeningPhaseData(boolean useKeyAsModel, KeyAlignment alignment, double offsetX, double offsetY, double offsetZ) {
        this.useKeyAsModel = useKeyAsModel;
        this.alignment = alignment;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.offsetZ = offsetZ;
    }

    @Override
    public KeybasedOpeningPhaseData clone() {
        return new KeybasedOpeningPhaseData(useKeyAsModel, alignment, offsetX, offsetY, offsetZ);
    }

    /**
     * Each constant combines two independent properties, an orientation and an inversion flag. For
     * example, INVERTED_HORIZONTAL makes isHorizontal and isInverted true, while VERTICAL makes
     * only isVertical true.
     */
    public enum KeyAlignment {
        HORIZONTAL,
        VERTICAL,
        INVERTED_HORIZONTAL,
        INVERTED_VERTICAL;

        public boolean isVertical() {
            return equals(INVERTED_VERTICAL) || equals(VERTICAL);
        }

        public boolean isHorizontal() {
            return equals(INVERTED_HORIZONTAL) || equals(HORIZONTAL);
        }

        public boolean isInverted() {
            return equals(INVERTED_HORIZONTAL) || equals(INVERTED_VERTICAL);
        }
    }
}
