/*
 * Holds hologram display settings, each bound to a path under "hologram" through @ConfigField and
 * given an in-code default, and turns the free-form background color string into a java.awt.Color.
 * getBackgroundColor reads rawBackgroundColor on every call. It tries a comma-separated form
 * first, then a hex form, and returns a fixed translucent black when neither yields a color. The
 * setters assign values as given, with no range checks.
 */
package com.norsavo.phoenixcrates.configurations;

import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.FakeDisplayEntity;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.Configuration;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.annotations.ConfigField;
import com.norsavo.phoenixcrates.lib.common.utils.utility.MathUtil;

import java.awt.Color;

public class TemplatesConfiguration extends Configuration {
    /**
     * Black with alpha 64 of 255, returned for null, blank or unusable background strings. The
     * default raw value "0,0,0,0" does not reach this: it parses to fully transparent black.
     */
    private static final Color FALLBACK_BACKGROUND_COLOR = new Color(0, 0, 0, 64);

    @ConfigField(path = "hologram.line-gap")
    private double lineGap = 0.3;
    @ConfigField(path = "hologram.billboard")
    private FakeDisplayEntity.Billboard billboard = FakeDisplayEntity.Billboard.CENTER;
    @ConfigField(path = "hologram.text-opacity")
    private int textOpacity = 255;
    @ConfigField(path = "hologram.see-through")
    private boolean seeThrough = false;
    @ConfigField(path = "hologram.shadow")
    private boolean shadow = true;
    /**
     * Kept as text so several notations can be accepted; getBackgroundColor interprets it on
     * demand.
     */
    @ConfigField(path = "hologram.background-color")
    private String rawBackgroundColor = "0,0,0,0";
    @ConfigField(path = "hologram.scale")
    private double scale = 1;


    /* Others */
    public Color getBackgroundColor() {
        if (rawBackgroundColor == null || rawBackgroundColor.trim().isEmpty()) {
            return FALLBACK_BACKGROUND_COLOR;
        }

        String raw = rawBackgroundColor.trim();
        // Comma form is read as alpha,red,green,blue, so "128,255,0,0" gives red at alpha 128.
        // Splitting with limit -1 keeps trailing empty fields, so "1,2,3," still has four parts
        // and fails in parseInt rather than being counted short. Parts after the fourth are
        // ignored.
        if (raw.contains(",")) {
            String[] parts = raw.split(",", -1);
            if (parts.length >= 4) {
                try {
                    // MathUtil.clamp bounds each channel to 0–255, so a value such as 300 becomes
                    // 255 and stays inside the range the Color constructor accepts.
                    int a = MathUtil.clamp(Integer.parseInt(parts[0].trim()), 0, 255);
                    int r = MathUtil.clamp(Integer.parseInt(parts[1].trim()), 0, 255);
                    int g = MathUtil.clamp(Integer.parseInt(parts[2].trim()), 0, 255);
                    int b = MathUtil.clamp(Integer.parseInt(parts[3].trim()), 0, 255);
                    return new Color(r, g, b, a);
                } catch (NumberFormatException e) {
                    try {
                        int r = MathUtil.clamp(Integer.parseInt(parts[0].trim()), 0, 255);
                        int g = MathUtil.clamp(Integer.parseInt(parts[1].trim()), 0, 255);
                        int b = MathUtil.clamp(Integer.parseInt(parts[2].trim()), 0, 255);
                        int a = MathUtil.clamp(Integer.parseInt(parts[3].trim()), 0, 255);
                        return new Color(r, g, b, a);
                    } catch (NumberFormatException ignored) {
                    }
                }
            }
        }

        // Hex form puts alpha first in the eight-digit variant: "#80FF0000" gives red at alpha
        // 128. A six-digit value yields an opaque color. Any other length falls through to the
        // fallback.
        if (raw.startsWith("#")) {
            try {
                String hex = raw.substring(1);
                if (hex.length() == 8) {
                    int a = Integer.parseInt(hex.substring(0, 2), 16);
                    int r = Integer.parseInt(hex.substring(2, 4), 16);
                    int g = Integer.parseInt(hex.substring(4, 6), 16);
                    int b = Integer.parseInt(hex.substring(6, 8), 16);
                    return new Color(r, g, b, a);
                }
                if (hex.length() == 6) {
                    return new Color(
                            Integer.parseInt(hex.substring(0, 2), 16),
                            Integer.parseInt(hex.substring(2, 4), 16),
                            Integer.parseInt(hex.substring(4, 6), 16));
                }
            } catch (NumberFormatException | StringIndexOutOfBoundsException ignored) {
            }
        }

        return FALLBACK_BACKGROUND_COLOR;
    }

    @Override
    public Configuration clone() {
        return new TemplatesConfiguration();
    }

    /* Getters */
    public double getLineGap() {
        return lineGap;
    }

    public FakeDisplayEntity.Billboard getBillboard() {
        return billboard;
    }

    public int getTextOpacity() {
        return textOpacity;
    }

    public boolean isSeeThrough() {
        return seeThrough;
    }

    public boolean isShadow() {
        return shadow;
    }

    public String getRawBackgroundColor() {
        return rawBackgroundColor;
    }

    public double getScale() {
        return scale;
    }

    /* Setters */
    public void setLineGap(double lineGap) {
        this.lineGap = lineGap;
    }

    public void setBillboard(FakeDisplayEntity.Billboard billboard) {
        this.billboard = billboard;
    }

    public void setTextOpacity(int textOpacity) {
        this.textOpacity = textOpacity;
    }

    public void setSeeThrough(boolean seeThrough) {
        this.seeThrough = seeThrough;
    }

    public void setShadow(boolean shadow) {
        this.shadow = shadow;
    }

    public void setRawBackgroundColor(String rawBackgroundColor) {
        this.rawBackgroundColor = rawBackgroundColor;
    }

    public void setScale(double scale) {
        this.scale = scale;
    }
}
