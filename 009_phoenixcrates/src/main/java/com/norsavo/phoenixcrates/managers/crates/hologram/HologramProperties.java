/*
 * Holds a crate hologram's settings in one insertion-ordered key/value map, with typed getters
 * that read stored values leniently and fall back to defaults, and setters that normalize what
 * they store. Values may arrive as enums, numbers, booleans or strings, and the adapter stores
 * billboard and engine as raw strings, so each getter checks the stored type before converting.
 * applyStyle copies the resolved style onto a Hologram, createHologram picks the implementation
 * from the engine setting, and clone gives a new map holding the same values.
 */
package com.norsavo.phoenixcrates.managers.crates.hologram;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.norsavo.phoenixcrates.api.crate.hologram.HologramEngine;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.FakeDisplayEntity;
import com.norsavo.phoenixcrates.lib.common.services.services.hologram.Hologram;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.Ui;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.adapter.Adaptable;
import com.norsavo.phoenixcrates.lib.common.utils.utility.MathUtil;
import com.norsavo.phoenixcrates.managers.crates.Crate;
import com.norsavo.phoenixcrates.managers.crates.hologram.adapter.HologramPropertiesAdapter;
import com.norsavo.phoenixcrates.managers.crates.hologram.builtin.BuiltinHologram;
import com.norsavo.phoenixcrates.managers.crates.hologram.phoenix.PhoenixHologramsHologram;

import java.awt.Color;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Read from and written to configuration by HologramPropertiesAdapter, which uses the key
 * constants below as both YAML keys and map keys; offset and lines use literal keys instead.
 */
@Adaptable(adapter = HologramPropertiesAdapter.class)
public class HologramProperties implements com.norsavo.phoenixcrates.api.crate.hologram.HologramProperties, Cloneable {
    public static final String LINE_GAP = "line-gap";
    public static final String BILLBOARD = "billboard";
    public static final String TEXT_OPACITY = "text-opacity";
    public static final String SEE_THROUGH = "see-through";
    public static final String SHADOW = "shadow";
    public static final String BACKGROUND_COLOR = "background-color";
    public static final String SCALE = "scale";
    public static final String HIDDEN = "hidden";
    public static final String ENGINE = "engine";
    public static final String LINKED_HOLOGRAM = "linked-hologram";

    /**
     * Defaults returned when a key is absent or holds a value of a type the getter can't use.
     */
    public static final double DEFAULT_LINE_GAP = 0.30D;
    public static final FakeDisplayEntity.Billboard DEFAULT_BILLBOARD = FakeDisplayEntity.Billboard.CENTER;
    public static final int DEFAULT_TEXT_OPACITY = 255;
    public static final boolean DEFAULT_SEE_THROUGH = false;
    public static final boolean DEFAULT_SHADOW = true;
    /**
     * Parsed by parseColor in alpha,red,green,blue order, so this default is fully transparent.
     */
    public static final String DEFAULT_BACKGROUND_COLOR = "0,0,0,0";
    public static final double DEFAULT_SCALE = 1D;

    /**
     * Returned by parseColor for blank or unparseable input: black at alpha 64, unlike the
     * transparent default above.
     */
    private static final Color FALLBACK_BACKGROUND_COLOR = new Color(0, 0, 0, 64);

    /**
     * Checked by the map's remove and clear overrides; while true, keys can be replaced or set to
     * null but not removed.
     */
    private boolean sealed = true;
    private final Map<String, Object> properties;

    public HologramProperties() {
        // The anonymous subclass blocks removal so a key, once set, stays in the map; field
        // initializers run before this body, so sealed is already true here.
        this.properties = new LinkedHashMap<>() {
            @Override
            public Object remove(Object key) {
                if (sealed) throw new UnsupportedOperationException("Properties can't be erased");
                return super.remove(key);
            }

            @Override
            public void clear() {
                if (sealed) throw new UnsupportedOperationException("Properties can't be erased");
                super.clear();
            }
        };

        // Fresh instances start with offset 1 and four default lines, the first keeping the %name%
        // token as literal text.
        this.setOffset(1);
        this.set("lines", Lists.newArrayList(
                "&e&l%name%",
                "",
                Ui.smallCaps("&aRight &7Click to open"),
                Ui.smallCaps("&cLeft &7Click to preview")
        ));
    }

    /**
     * Used by clone: Maps.newLinkedHashMap makes a shallow copy, so stored objects such as the
     * lines list are shared with the source.
     */
    private HologramProperties(Map<String, Object> properties) {
        this.properties = Maps.newLinkedHashMap(properties);
    }

    public double getLineGap() {
        // Only Number values count; a String such as "0.5" falls back to 0.30.
        return toDouble(get(LINE_GAP), DEFAULT_LINE_GAP);
    }

    public void setLineGap(double lineGap) {
        set(LINE_GAP, lineGap);
    }

    public FakeDisplayEntity.Billboard getBillboard() {
        // Accepts the enum itself or its name in any case, e.g. "center" becomes CENTER; an
        // unknown name or any other type yields CENTER.
        Object value = get(BILLBOARD);
        if (value instanceof FakeDisplayEntity.Billboard billboard) return billboard;
        if (value instanceof String str) {
            try {
                return FakeDisplayEntity.Billboard.valueOf(str.toUpperCase(Locale.ROOT));
            } catch (IllegalArgumentException ignored) {}
        }
        return DEFAULT_BILLBOARD;
    }

    /**
     * Stores the enum's name rather than the enum, matching the string form the adapter stores;
     * null stores CENTER.
     */
    public void setBillboard(FakeDisplayEntity.Billboard billboard) {
        set(BILLBOARD, (billboard == null ? DEFAULT_BILLBOARD : billboard).name());
    }

    public int getTextOpacity() {
        // The stored number is truncated to int before clamping: 12.9 gives 12, 300 gives 255, -5
        // gives 0.
        return MathUtil.clamp((int) toDouble(get(TEXT_OPACITY), DEFAULT_TEXT_OPACITY), 0, 255);
    }

    /**
     * Clamped on write as well, so a value stored through this setter is already in 0..255.
     */
    public void setTextOpacity(int textOpacity) {
        set(TEXT_OPACITY, MathUtil.clamp(textOpacity, 0, 255));
    }

    public boolean isSeeThrough() {
        return toBoolean(get(SEE_THROUGH), DEFAULT_SEE_THROUGH);
    }

    public void setSeeThrough(boolean seeThrough) {
        set(SEE_THROUGH, seeThrough);
    }

    public boolean isHidden() {
        // There is no public default constant for hidden; an absent or unusable value reads as
        // false.
        return toBoolean(get(HIDDEN), false);
    }

    public void setHidden(boolean hidden) {
        set(HIDDEN, hidden);
    }

    public boolean isShadow() {
        return toBoolean(get(SHADOW), DEFAULT_SHADOW);
    }

    public void setShadow(boolean shadow) {
        set(SHADOW, shadow);
    }

    public String getRawBackgroundColor() {
        Object value = get(BACKGROUND_COLOR);
        // Any non-String value, including absence, reads as the transparent default rather than
        // FALLBACK_BACKGROUND_COLOR.
        return value instanceof String str ? str : DEFAULT_BACKGROUND_COLOR;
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

    /**
     * Tries the comma form first, then hex, and returns the alpha-64 black fallback when neither
     * parses.
     */
    public static Color parseColor(String rawColor) {
        if (rawColor == null || rawColor.trim().isEmpty()) return FALLBACK_BACKGROUND_COLOR;

        String raw = rawColor.trim();
        if (raw.contains(",")) {
            // Limit -1 keeps empty trailing fields, so "1,2,3," gives four parts with the last
            // empty, fails parsing and drops through to the hex check and then the fallback;
            // fields past the fourth are ignored.
            String[] parts = raw.split(",", -1);
            if (parts.length >= 4) {
                try {
                    // Alpha comes first: "128,255,0,0" is half-opaque red. Each field is clamped,
                    // so 300 becomes 255.
                    int a = MathUtil.clamp(Integer.parseInt(parts[0].trim()), 0, 255);
                    int r = MathUtil.clamp(Integer.parseInt(parts[1].trim()), 0, 255);
                    int g = MathUtil.clamp(Integer.parseInt(parts[2].trim()), 0, 255);
                    int b = MathUtil.clamp(Integer.parseInt(parts[3].trim()), 0, 255);
                    return new Color(r, g, b, a);
                } catch (NumberFormatException ignored) {}
            }
        }

        if (raw.startsWith("#")) {
            try {
                String hex = raw.substring(1);
                // #AARRGGBB, again alpha first: "#80FF0000" is the same half-opaque red.
                if (hex.length() == 8) {
                    int a = Integer.parseInt(hex.substring(0, 2), 16);
                    int r = Integer.parseInt(hex.substring(2, 4), 16);
                    int g = Integer.parseInt(hex.substring(4, 6), 16);
                    int b = Integer.parseInt(hex.substring(6, 8), 16);
                    return new Color(r, g, b, a);
                }
                // #RRGGBB gives an opaque colour; any other length falls through to the fallback.
                if (hex.length() == 6) {
                    return new Color(
                            Integer.parseInt(hex.substring(0, 2), 16),
                            Integer.parseInt(hex.substring(2, 4), 16),
                            Integer.parseInt(hex.substring(4, 6), 16)
                    );
                }
            } catch (NumberFormatException | StringIndexOutOfBoundsException ignored) {}
        }

        return FALLBACK_BACKGROUND_COLOR;
    }

    /**
     * Only Number instances convert; strings and null yield the fallback.
     */
    private static double toDouble(Object value, double fallback) {
        return value instanceof Number number ? number.doubleValue() : fallback;
    }

    private static boolean toBoolean(Object value, boolean fallback) {
        if (value instanceof Boolean bool) return bool;
        // Boolean.parseBoolean ignores case and returns false for anything but "true", so "yes"
        // reads as false rather than the fallback.
        if (value instanceof String str) return Boolean.parseBoolean(str);
        return fallback;
    }

    /**
     * Unlike the other getters, a missing offset is written back as 1.0 through getOrSetDefault,
     * so reading it changes the map.
     */
    @Override
    public double getOffset() {
        return getOrSetDefault("offset", 1D);
    }

    @Override
    public void setOffset(double offset) {
        set("offset", offset);
    }

    @Override
    public Object get(String key) {
        return properties.get(key);
    }

    /**
     * Returns null when the key is absent or mapped to null, and throws ClassCastException when
     * the value is of another type; the adapter reads lines through this.
     */
    public <T> T get(String key, Class<T> type) {
        Object value = get(key);
        if (value == null) return null;
        if (!type.isInstance(value))
            throw new ClassCastException("Property '" + key + "' is not of type " + type.getSimpleName());
        return type.cast(value);
    }

    /**
     * On a miss the fallback is stored before being returned, so later reads see it; the cast is
     * unchecked, so a value of another type only fails where the caller uses it.
     */
    public <T> T getOrSetDefault(String key, T fallback) {
        Object value = get(key);
        if (value == null) {
            set(key, fallback);
            return fallback;
        }
        return (T) value;
    }

    @Override
    public void set(String key, Object value) {
        this.properties.put(key, value);
    }

    /**
     * Pushes each resolved style value, with defaults and clamping already applied, onto the
     * hologram; scale is narrowed to float.
     */
    public void applyStyle(Hologram hologram) {
        hologram.setLineGap(getLineGap());
        hologram.setBillboard(getBillboard());
        hologram.setTextOpacity(getTextOpacity());
        hologram.setSeeThrough(isSeeThrough());
        hologram.setShadow(isShadow());
        hologram.setBackgroundColor(getBackgroundColor());
        hologram.setScale((float) getScale());
    }

    @Override
    public HologramEngine getEngine() {
        // Accepts the enum, as setEngine stores it, or a name string, as the adapter stores it;
        // names are trimmed and upper-cased, so " phoenix_holograms " matches PHOENIX_HOLOGRAMS,
        // while unknown names and other types give BUILTIN.
        Object value = get(ENGINE);
        if(value instanceof HologramEngine engine) {
            return engine;
        }

        if(value instanceof String block) {
            try {
                return HologramEngine.valueOf(block.trim().toUpperCase(Locale.ROOT));
            }catch(IllegalArgumentException e) {
                return HologramEngine.BUILTIN;
            }
        }

        return HologramEngine.BUILTIN;
    }

    /**
     * Stores the enum itself, not its name as setBillboard does; null stores BUILTIN.
     */
    @Override
    public void setEngine(HologramEngine engine) {
        set(ENGINE, engine == null ? HologramEngine.BUILTIN : engine);
    }

    @Override
    public String getLinkedHologram() {
        Object value = get(LINKED_HOLOGRAM);
        // Blank strings read as null, so setLinkedHologram(null), which stores "", reads back as
        // no link.
        return value instanceof String id && !id.trim().isEmpty() ? id : null;
    }

    @Override
    public void setLinkedHologram(String identifier) {
        set(LINKED_HOLOGRAM, identifier == null ? "" : identifier);
    }

    /**
     * The Phoenix engine is used only when it is configured and PhoenixHologramsHologram reports
     * it available; otherwise the built-in hologram is returned.
     */
    public CrateHologram createHologram(Crate crate) {
        if(this.getEngine() == HologramEngine.PHOENIX_HOLOGRAMS && PhoenixHologramsHologram.isAvailable()) {
            return new PhoenixHologramsHologram(crate);
        }

        return new BuiltinHologram(crate);
    }

    @Override
    public HologramProperties clone() {
        return new HologramProperties(properties);
    }
}
