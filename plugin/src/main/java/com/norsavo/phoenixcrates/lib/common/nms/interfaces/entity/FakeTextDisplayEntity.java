/*
 * Declares the text-specific state of a fake text display: content, alignment, background, line
 * width, see-through and shadow flags, and opacity. Each setter returns the entity so calls can be
 * chained.
 */
package com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity;

import java.awt.Color;

/**
 * A fake text display (1.19.4 and newer).
 */
public interface FakeTextDisplayEntity extends FakeDisplayEntity {

    String getText();

    FakeTextDisplayEntity setText(String text);

    TextAlignment getAlignment();

    FakeTextDisplayEntity setAlignment(TextAlignment alignment);

    /**
     * This Color is java.awt.Color, unlike the org.bukkit.Color used for the glow override in
     * FakeDisplayEntity.
     */
    Color getBackgroundColor();

    FakeTextDisplayEntity setBackgroundColor(Color color);

    boolean isDefaultBackground();

    FakeTextDisplayEntity setDefaultBackground(boolean defaultBackground);

    int getLineWidth();

    FakeTextDisplayEntity setLineWidth(int width);

    boolean isSeeThrough();

    FakeTextDisplayEntity setSeeThrough(boolean seeThrough);

    boolean isShadowed();

    FakeTextDisplayEntity setShadowed(boolean shadowed);

    byte getTextOpacity();

    FakeTextDisplayEntity setTextOpacity(byte opacity);

    /**
     * Scales the text evenly on every axis, replacing the whole transformation.
     */
    FakeTextDisplayEntity setScale(float scale);

    /**
     * Alignment of the text lines within the display.
     */
    enum TextAlignment {
        CENTER,
        LEFT,
        RIGHT
    }
}
