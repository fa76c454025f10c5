package com.norsavo.phoenixcrates.lib.common.nms.interfaces.particles.data.color;

import java.awt.Color;

/**
 * A dust particle that fades from its colour to a second one, at a given size.
 */
public class DustColorTransitionData extends RegularColor {

    private final RegularColor fadeColor;
    private final float size;

    public DustColorTransitionData(Color color, Color fadeColor, float size) {
        super(color);
        this.fadeColor = new RegularColor(fadeColor);
        this.size = size;
    }

    public RegularColor getFadeColor() {
        return fadeColor;
    }

    public float getSize() {
        return size;
    }
}
