/*
 * Holds a crate hologram's display settings as a string-keyed map of loosely typed values and
 * reads them back through typed getters. Each getter converts whatever is stored (numbers,
 * booleans, enum values or strings) and falls back to a DEFAULT_ constant when the key is missing
 * or the value cannot be used; some setters normalize or clamp before storing. The map keeps
 * insertion order, starting with the offset and lines seeded by the public constructor, and
 * rejects remove and clear while sealed. HologramPropertiesAdapter fills instances from a YAML
 * section and writes them back, and createHologram turns them into a hologram for a crate.
 */
package com.norsavo.phoenixcrates.managers.crates.hologram;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.FakeDisplayEntity;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.Ui;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.adapter.Adaptable;
import com.norsavo.phoenixcrates.lib.common.utils.utility.MathUtil;
import com.norsavo.phoenixcrates.managers.crates.Crate;
import com.norsavo.phoenixcrates.managers.crates.hologram.adapter.HologramPropertiesAdapter;
import com.norsavo.phoenixcrates.managers.crates.hologram.builtin.BuiltinHologram;

import java.awt.Color;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

@Adaptable(adapter = HologramPropertiesAdapter.class)
public class HologramProperties implements com.norsavo.phoenixcrates.api.crate.hologram.HologramProperties, Cloneable {

    /**
     * Map keys for the styling settings; the adapter uses the same strings as YAML keys.
     */
    public static final String LINE_GAP = "line-gap";
    public static final String BILLBOARD = "billboard";
    public static final String TEXT_OPACITY = "text-opacity";
    public static final String SEE_THROUGH= "see-through";
    public static final String SHADOW = "shadow";
    public static final String BACKGROUND_COLOR = "background-color";
    public static final String SCALE = "scale";

    public static final double DEFAULT_LINE_GAP = 0.3;
    public static final FakeDisplayEntity.Billboard DEFAULT_BILLBOARD = FakeDisplayEntity.Billboard.CENTER;
    public static final int DEFAULT_TEXT_OPACITY = 255;
    public static final boolean DEFAULT_SEE_THROUGH = false;
    public static final boolean DEFAULT_SHADOW = true;
    /**
     * Alpha-first comma form read by parseColor; all zeros gives a fully transparent background.
     */
    public static final String DEFAULT_BACKGROUND_COLOR = "0,0,0,0";
    public static final double DEFAULT_SCALE = 1.0;

    /**
     * Used only when a background string is blank or cannot be parsed: black at alpha 64.
     */
    private static final Color FALLBACK_BACKGROUND_COLOR = new Color(0, 0, 0, 64);

    /**
     * Checked by the map's remove and clear overrides; while true, entries can be added or
     * overwritten through put but never removed.
     */
    private boolean sealed = true;
    private final Map<String, Object> properties;

    public HologramProperties() {
        this.properties = new LinkedHashMap<>() {
            @Override
            public Object remove(Object key) {
                if(sealed) throw new UnsupportedOperationException("Properties can't be erased");
                return super.remove(key);
            }

            @Override
            public void clear() {
                if(sealed) throw new UnsupportedOperationException("Properties can't be erased");
                super.clear();
            }
        };

        // Seeds the two keys every fresh instance starts with, so offset and lines come first in
        // the map's order.
        setOffset(1.0);
        set("lines", Lists.newArrayList(
                "&e&l%name%",
                "",
                Ui.smallCaps("&aRight &7Click to open"),
                Ui.smallCaps("&cLeft &7Click to preview")));
    }

    /**
     * Copies the entries into a new plain LinkedHashMap without the public constructor's defaults;
     * the values themselves are shared, so a lines list is the same object in both instances.
     */
    private HologramProperties(Map<String, Object> properties) {
        this.properties = Maps.newLinkedHashMap(properties);
    }

    public double getLineGap() {
        return toDouble(get(LINE_GAP), DEFAULT_LINE_GAP);
    }

    public void setLineGap(double lineGap) {
        set(LINE_GAP, lineGap);
    }

    public FakeDisplayEntity.Billboard getBillboard() {
        // Accepts either an enum value or a name string matched case-insensitively, so "center"
        // resolves to CENTER; an unknown name or any other type yields the default.
        Object value = get(BILLBOARD);
        if (value instanceof FakeDisplayEntity.Billboard billboard) {
            return billboard;
        }
        if (value instanceof String string) {
            try {
                return FakeDisplayEntity.Billboard.valueOf(string.toUpperCase(Locale.ROOT));
            } catch (IllegalArgumentException ignored) {
            }
        }
        return DEFAULT_BILLBOARD;
    }

    public void setBillboard(FakeDisplayEntity.Billboard billboard) {
        set(BILLBOARD, (billboard == null ? DEFAULT_BILLBOARD : billboard).name());
    }

    public int getTextOpacity() {
        // The stored number is truncated to int before clamping, so 127.9 gives 127 and 300 gives
        // 255; a non-number gives 255.
        return MathUtil.clamp((int) toDouble(get(TEXT_OPACITY), DEFAULT_TEXT_OPACITY), 0, 255);
    }

    public void setTextOpacity(int textOpacity) {
        set(TEXT_OPACITY, MathUtil.clamp(textOpacity, 0, 255));
    }

    public boolean isSeeThrough() {
        return toBoolean(get(SEE_THROUGH), DEFAULT_SEE_THROUGH);
    }

    public void setSeeThrough(boolean seeThrough) {
        set(SEE_THROUGH, seeThrough);
    }

    public boolean isShadow() {
        return toBoolean(get(SHADOW), DEFAULT_SHADOW);
    }

    public void setShadow(boolean shadow) {
        set(SHADOW, shadow);
    }

    public String getRawBackgroundColor() {
        Object value = get(BACKGROUND_COLOR);
        return value instanceof String string ? string : DEFAULT_BACKGROUND_COLOR;
    }

    public void setRawBackgroundColor(String rawBackgroundColor) {
        set(BACKGROUND_COLOR, rawBackgroundColor == null ? DEFAULT_BACKGROUND_COLOR : rawBackgroundColor);
    }

    public double getScale() {
        return toDouble(get(SCALE), DEFAULT_SCALE);
    }

    public void setScale(double scale) {
        set(SCALE, scale);
    }

    public Color getBackgroundColor() {
        return parseColor(getRawBackgroundColor());
    }

    public static Color parseColor(String rawColor) {
        if (rawColor == null || rawColor.trim().isEmpty()) {
            return FALLBACK_BACKGROUND_COLOR;
        }

        String raw = rawColor.trim();
        if (raw.contains(",")) {
            String[] parts = raw.split(",", -1);
            // A comma value is alpha,red,green,blue with each part clamped to 0-255, so
            // "128,255,0,0" is red at alpha 128 and "0,300,0,0" is fully transparent red; fewer
            // than four parts or a non-integer part falls through to the hex check.
            if (parts.length >= 4) {
                try {
                    int a = MathUtil.clamp(Integer.parseInt(parts[0].trim()), 0, 255);
                    int r = MathUtil.clamp(Integer.parseInt(parts[1].trim()), 0, 255);
                    int g = MathUtil.clamp(Integer.parseInt(parts[2].trim()), 0, 255);
                    int b = MathUtil.clamp(Integer.parseInt(parts[3].trim()), 0, 255);
                    return new Color(r, g, b, a);
                } catch (NumberFormatException ignored) {
                }
            }
        }

        // Hex is #AARRGGBB or opaque #RRGGBB, e.g. "#80FF0000" is red at alpha 128; any other
        // length ends at the fallback.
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

    private static double toDouble(Object value, double fallback) {
        // Only Number values count; a numeric string such as "0.5" yields the fallback.
        return value instanceof Number number ? number.doubleValue() : fallback;
    }

    private static boolean toBoolean(Object value, boolean fallback) {
        if (value instanceof Boolean bool) {
            return bool;
        }
        if (value instanceof String string) {
            // Any string other than "true" in any case parses to false rather than to the
            // fallback.
            return Boolean.parseBoolean(string);
        }
        return fallback;
    }

    @Override
    public double getOffset() {
        // Reading the offset stores 1.0 when it is absent, so this getter can add a key; a stored
        // value that is not a Double fails with ClassCastException here.
        return getOrSetDefault("offset", 1.0);
    }

    @Override
    public void setOffset(double offset) {
        set("offset", offset);
    }

    @Override
    public Object get(String key) {
        return properties.get(key);
    }

    public <T> T get(String key, Class<T> type) {
        Object value = get(key);
        if(value == null) return null;
        // Returns null for a missing key and rejects a present value of another type with a
        // message naming the key.
        if(!type.isInstance(value)) throw new ClassCastException("Property '" + key + "' is not of type " + type.getSimpleName());
        //noinspection unchecked
        return (T) value;
    }

    /**
     * The cast is unchecked, so a stored value of another type surfaces as ClassCastException
     * where the caller uses the result.
     */
    public <T> T getOrSetDefault(String key, T fallback) {
        Object value = get(key);
        if (value == null) {
            set(key, fallback);
            return fallback;
        }
        //noinspection unchecked
        return (T) value;
    }

    @Override
    public void set(String key, Object value) {
        properties.put(key, value);
    }

    public CrateHologram createHologram(Crate crate) {
        // Returns a new BuiltinHologram for the crate on each call; the properties are not passed
        // to it here.
        return new BuiltinHologram(crate);
    }

    @Override
    public HologramProperties clone() {
        return new HologramProperties(properties);
    }
}
