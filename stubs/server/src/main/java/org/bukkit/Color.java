// Stand-in for the Bukkit API: an immutable ARGB colour.
package org.bukkit;

import org.bukkit.configuration.serialization.ConfigurationSerializable;

import java.util.LinkedHashMap;
import java.util.Map;

public final class Color implements ConfigurationSerializable {
    public static final Color WHITE = fromRGB(0xFFFFFF);
    public static final Color SILVER = fromRGB(0xC0C0C0);
    public static final Color GRAY = fromRGB(0x808080);
    public static final Color BLACK = fromRGB(0x000000);
    public static final Color RED = fromRGB(0xFF0000);
    public static final Color MAROON = fromRGB(0x800000);
    public static final Color YELLOW = fromRGB(0xFFFF00);
    public static final Color OLIVE = fromRGB(0x808000);
    public static final Color LIME = fromRGB(0x00FF00);
    public static final Color GREEN = fromRGB(0x008000);
    public static final Color AQUA = fromRGB(0x00FFFF);
    public static final Color TEAL = fromRGB(0x008080);
    public static final Color BLUE = fromRGB(0x0000FF);
    public static final Color NAVY = fromRGB(0x000080);
    public static final Color FUCHSIA = fromRGB(0xFF00FF);
    public static final Color PURPLE = fromRGB(0x800080);
    public static final Color ORANGE = fromRGB(0xFFA500);

    private final byte alpha;
    private final byte red;
    private final byte green;
    private final byte blue;

    private Color(int alpha, int red, int green, int blue) {
        check(alpha, "Alpha");
        check(red, "Red");
        check(green, "Green");
        check(blue, "Blue");
        this.alpha = (byte) alpha;
        this.red = (byte) red;
        this.green = (byte) green;
        this.blue = (byte) blue;
    }

    private static void check(int value, String what) {
        if (value < 0 || value > 255) throw new IllegalArgumentException(what + " (" + value + ") is not between 0-255");
    }

    public static Color fromARGB(int alpha, int red, int green, int blue) {
        return new Color(alpha, red, green, blue);
    }

    public static Color fromRGB(int red, int green, int blue) {
        return new Color(0xFF, red, green, blue);
    }

    public static Color fromBGR(int blue, int green, int red) {
        return new Color(0xFF, red, green, blue);
    }

    public static Color fromRGB(int rgb) {
        if ((rgb >> 24) != 0) throw new IllegalArgumentException("Extraneous data in: " + rgb);
        return fromRGB(rgb >> 16 & 0xFF, rgb >> 8 & 0xFF, rgb & 0xFF);
    }

    public static Color fromARGB(int argb) {
        return fromARGB(argb >>> 24 & 0xFF, argb >> 16 & 0xFF, argb >> 8 & 0xFF, argb & 0xFF);
    }

    public static Color fromBGR(int bgr) {
        if ((bgr >> 24) != 0) throw new IllegalArgumentException("Extraneous data in: " + bgr);
        return fromBGR(bgr >> 16 & 0xFF, bgr >> 8 & 0xFF, bgr & 0xFF);
    }

    public int getAlpha() {
        return alpha & 0xFF;
    }

    public Color setAlpha(int alpha) {
        return fromARGB(alpha, getRed(), getGreen(), getBlue());
    }

    public int getRed() {
        return red & 0xFF;
    }

    public Color setRed(int red) {
        return fromARGB(getAlpha(), red, getGreen(), getBlue());
    }

    public int getGreen() {
        return green & 0xFF;
    }

    public Color setGreen(int green) {
        return fromARGB(getAlpha(), getRed(), green, getBlue());
    }

    public int getBlue() {
        return blue & 0xFF;
    }

    public Color setBlue(int blue) {
        return fromARGB(getAlpha(), getRed(), getGreen(), blue);
    }

    public int asRGB() {
        return getRed() << 16 | getGreen() << 8 | getBlue();
    }

    public int asARGB() {
        return getAlpha() << 24 | asRGB();
    }

    public int asBGR() {
        return getBlue() << 16 | getGreen() << 8 | getRed();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Color && ((Color) o).asARGB() == asARGB();
    }

    @Override
    public int hashCode() {
        return asARGB();
    }

    @Override
    public String toString() {
        return "Color:[argb0x" + Integer.toHexString(asARGB()).toUpperCase() + "]";
    }

    @Override
    public Map<String, Object> serialize() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("ALPHA", getAlpha());
        map.put("RED", getRed());
        map.put("BLUE", getBlue());
        map.put("GREEN", getGreen());
        return map;
    }

    public static Color deserialize(Map<String, Object> map) {
        // A missing or non-numeric RED, GREEN or BLUE fails here with a NullPointerException or
        // ClassCastException, whereas Bukkit's Color throws IllegalArgumentException for both
        // cases.
        int alpha = map.get("ALPHA") instanceof Number ? ((Number) map.get("ALPHA")).intValue() : 0xFF;
        return fromARGB(alpha, ((Number) map.get("RED")).intValue(), ((Number) map.get("GREEN")).intValue(), ((Number) map.get("BLUE")).intValue());
    }
}
