/*
 * Keeps a fixed table of sixteen named colours used for listing and naming. Colours outside the
 * table are named by their hex form. darkenColor scales the channels of any colour.
 */
package com.norsavo.phoenixcrates.lib.common.utils.utility;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Named colours offered by the editors.
 */
public final class ColorUtil {

    /**
     * The LinkedHashMap keeps insertion order for getColors. java.awt.Color equality compares red,
     * green, blue and alpha.
     */
    private static final Map<Color, String> NAMES = new LinkedHashMap<>();

    static {
        NAMES.put(Color.WHITE, "White");
        NAMES.put(Color.LIGHT_GRAY, "Light Gray");
        NAMES.put(Color.GRAY, "Gray");
        NAMES.put(Color.DARK_GRAY, "Dark Gray");
        NAMES.put(Color.BLACK, "Black");
        NAMES.put(Color.RED, "Red");
        NAMES.put(Color.PINK, "Pink");
        NAMES.put(Color.ORANGE, "Orange");
        NAMES.put(Color.YELLOW, "Yellow");
        NAMES.put(Color.GREEN, "Green");
        NAMES.put(Color.MAGENTA, "Magenta");
        NAMES.put(Color.CYAN, "Cyan");
        NAMES.put(Color.BLUE, "Blue");
        NAMES.put(new Color(128, 0, 128), "Purple");
        NAMES.put(new Color(139, 69, 19), "Brown");
        NAMES.put(new Color(0, 128, 128), "Teal");
    }

    private ColorUtil() {
    }

    /**
     * The named colours, in a fixed order.
     */
    public static List<Color> getColors() {
        // The copy and the unmodifiable wrapper keep callers from changing the table.
        return Collections.unmodifiableList(new ArrayList<>(NAMES.keySet()));
    }

    /**
     * The colour's name, or its hex form ("#4A20FF") when it has none.
     */
    public static String getColorDisplayName(Color color) {
        if (color == null) return "";
        // Rebuilding from RGB alone makes the key opaque, so a translucent red still finds "Red".
        String name = NAMES.get(new Color(color.getRed(), color.getGreen(), color.getBlue()));
        return name != null ? name : getHexColor(color);
    }

    /**
     * "#RRGGBB" in upper case.
     */
    public static String getHexColor(Color color) {
        // Alpha is dropped: Color(74, 32, 255) gives "#4A20FF".
        return String.format(Locale.ROOT, "#%02X%02X%02X", color.getRed(), color.getGreen(), color.getBlue());
    }

    /**
     * The colour with each channel multiplied by the factor (0.5 halves it), kept within 0-255.
     */
    public static Color darkenColor(Color color, double factor) {
        // Alpha is kept, and a factor above 1 brightens. For example, (200, 100, 50) with 0.5
        // gives (100, 50, 25), and 200 with 1.5 clamps to 255.
        return new Color(channel(color.getRed() * factor), channel(color.getGreen() * factor), channel(color.getBlue() * factor), color.getAlpha());
    }

    private static int channel(double value) {
        // Math.round returns a long, which is clamped before the cast. Negative products become 0.
        return (int) Math.max(0, Math.min(255, Math.round(value)));
    }
}
