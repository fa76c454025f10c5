/*
 * Keeps a crate hologram's settings as a key-to-object map and turns the stored values into typed
 * style values, falling back to a default when a value is absent or of the wrong kind. Setters
 * store plain values such as numbers, booleans and strings. The getters decode those values on
 * each read, and applyStyle copies the decoded style onto a Hologram. The default constructor
 * seeds an offset and four text lines. clone copies the entries into a new instance.
 */
package com.norsavo.phoenixcrates.managers.crates.hologram;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.FakeDisplayEntity;
import com.norsavo.phoenixcrates.lib.common.services.services.hologram.Hologram;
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

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Adaptable(adapter = HologramPropertiesAdapter.class)
public class HologramProperties implements com.norsavo.phoenixcrates.api.crate.hologram.HologramProperties, Cloneable {

    /**
     * Map keys read and written by the typed accessors below; the map is a LinkedHashMap, so
     * entries keep the order they were first set.
     */
    public static final String LINE_GAP = "line-gap";
    public static final String BILLBOARD = "billboard";
    public static final String TEXT_OPACITY = "text-opacity";
    public static final String SEE_THROUGH = "see-through";
    public static final String SHADOW = "shadow";
    public static final String BACKGROUND_COLOR = "background-color";
    public static final String SCALE = "scale";
    public static final String HIDDEN = "hidden";

    /**
     * Defaults returned when a key is absent or holds a value the matching getter cannot decode.
     */
    public static final double DEFAULT_LINE_GAP = 0.30;
    public static final FakeDisplayEntity.Billboard DEFAULT_BILLBOARD = FakeDisplayEntity.Billboard.CENTER;
    public static final int DEFAULT_TEXT_OPACITY = 255;
    public static final boolean DEFAULT_SEE_THROUGH = false;
    public static final boolean DEFAULT_SHADOW = true;
    public static final String DEFAULT_BACKGROUND_COLOR = "0,0,0,0";
    public static final double DEFAULT_SCALE = 1.0;

    /**
     * Returned by parseColor for blank or unparseable input, giving black at alpha 64. This
     * differs from DEFAULT_BACKGROUND_COLOR, which parses to a fully transparent color.
     */
    private static final Color FALLBACK_BACKGROUND_COLOR = new Color(0, 0, 0, 64);

    private final @NotNull Map<String, Object> properties;

    /**
     * Read by the map's remove and clear overrides; while true, both throw
     * UnsupportedOperationException.
     */
    private boolean sealed = true;

    public HologramProperties() {
        // While sealed, entries may be added or replaced but never removed
        this.properties = new LinkedHashMap<>() {
            @Override
            public Object remove(Object key) {
                if (sealed) {
                    throw new UnsupportedOperationException("Properties can't be erased");
                }
                return super.remove(key);
            }

            @Override
            public void clear() {
                if (sealed) {
                    throw new UnsupportedOperationException("Properties can't be erased");
                }
                super.clear();
            }
        };
        // The offset is stored as a boxed Double (1.0), which is the type getOffset expects. The
        // lines list is a mutable ArrayList, so callers that fetch it can change it in place.
        setOffset(1);
        set("lines", Lists.newArrayList("&e&l%name%", "", Ui.smallCaps("&aRight &7Click to open"), Ui.smallCaps("&cLeft &7Click to preview")));
    }

    /**
     * Backs clone. Guava's newLinkedHashMap copies the entries, so the copy has its own map but
     * shares the value objects, such as the lines list.
     */
    private HologramProperties(@NotNull Map<String, Object> properties) {
        this.properties = Maps.newLinkedHashMap(properties);
    }

    public double getLineGap() {
        // Only Number values count; a String such as "0.5" yields the 0.30 default.
        return toDouble(get(LINE_GAP), DEFAULT_LINE_GAP);
    }

    public void setLineGap(double lineGap) {
        set(LINE_GAP, lineGap);
    }

    public FakeDisplayEntity.Billboard getBillboard() {
        Object value = get(BILLBOARD);
        // Accepts either the enum itself or its name in any case. For example, "fixed" becomes
        // FIXED if the enum has that constant; an unknown name returns CENTER.
        if (value instanceof FakeDisplayEntity.Billboard billboard) {
            return billboard;
        }
        if (value instanceof String rawBillboard) {
            try {
                return FakeDisplayEntity.Billboard.valueOf(rawBillboard.toUpperCase(Locale.ROOT));
            } catch (IllegalArgumentException ignored) {
            }
        }
        return DEFAULT_BILLBOARD;
    }

    public void setBillboard(FakeDisplayEntity.Billboard billboard) {
        set(BILLBOARD, (billboard == null ? DEFAULT_BILLBOARD : billboard).name());
    }

    public int getTextOpacity() {
        // The double is truncated before clamping, so a stored 300.7 becomes 300 and then 255, and
        // -5 becomes 0.
        return MathUtil.clamp((int) toDouble(get(TEXT_OPACITY), DEFAULT_TEXT_OPACITY), 0, 255);
    }

    public void setTextOpacity(int textOpacity) {
        set(TEXT_OPACITY, MathUtil.clamp(textOpacity, 0, 255));
    }

    public boolean isSeeThrough() {
        // A String value is parsed with Boolean.parseBoolean, so "TRUE" gives true but "yes" gives
        // false rather than the default.
        return toBoolean(get(SEE_THROUGH), DEFAULT_SEE_THROUGH);
    }

    public void setSeeThrough(boolean seeThrough) {
        set(SEE_THROUGH, seeThrough);
    }

    public boolean isHidden() {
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
        // Non-String values, a stored Color for example, yield "0,0,0,0" instead.
        return value instanceof String rawColor ? rawColor : DEFAULT_BACKGROUND_COLOR;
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

    // Accepts "a,r,g,b", "#AARRGGBB" or "#RRGGBB"
    public static Color parseColor(String rawColor) {
        // Blank input gives the alpha-64 fallback, not the transparent default.
        if (rawColor == null || rawColor.trim().isEmpty()) {
            return FALLBACK_BACKGROUND_COLOR;
        }

        String raw = rawColor.trim();
        if (raw.contains(",")) {
            // The -1 limit keeps trailing empty parts. Parts beyond the fourth are ignored, and
            // the order is alpha first: "64,255,0,0" is red at alpha 64. Each part is clamped, so
            // 300 becomes 255.
            String[] parts = raw.split(",", -1);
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

        if (raw.startsWith("#")) {
            try {
                String hex = raw.substring(1);
                // Eight hex digits are read as AARRGGBB, so "#80FF0000" gives alpha 128 and red
                // 255. Six digits give an opaque color, and any other length falls to the
                // fallback.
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
                            Integer.parseInt(hex.substring(4, 6), 16)
                    );
                }
            } catch (NumberFormatException | StringIndexOutOfBoundsException ignored) {
            }
        }

        return FALLBACK_BACKGROUND_COLOR;
    }

    private static double toDouble(Object value, double fallback) {
        // Any Number subtype is accepted, so an Integer 2 stored under "scale" reads as 2.0.
        return value instanceof Number number ? number.doubleValue() : fallback;
    }

    private static boolean toBoolean(Object value, boolean fallback) {
        if (value instanceof Boolean bool) {
            return bool;
        }
        if (value instanceof String string) {
            return Boolean.parseBoolean(string);
        }
        return fallback;
    }

    @Override
    public double getOffset() {
        // Reading the offset also writes 1.0 into the map when the key is absent.
        return this.getOrSetDefault("offset", 1.0);
    }

    @Override
    public void setOffset(double offset) {
        set("offset", offset);
    }

    @Override
    public @Nullable Object get(String key) {
        return properties.get(key);
    }

    public <T> @Nullable T get(String key, Class<T> type) {
        Object value = get(key);
        if (value == null) {
            return null;
        }
        if (!type.isInstance(value)) {
            // An absent key returns null, while a present value of another type throws, with the
            // key named in the message.
            throw new ClassCastException("Property '" + key + "' is not of type " + type.getSimpleName());
        }
        return type.cast(value);
    }

    @SuppressWarnings("unchecked")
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
        // Replaces any existing value for the key. Storing null makes the typed getters return
        // their defaults.
        properties.put(key, value);
    }

    /**
     * Pushes only the decoded style values; hidden, offset and the lines are not applied here. The
     * scale is narrowed to float.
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

    public CrateHologram createHologram(Crate crate) {
        // Builds a BuiltinHologram for every crate; the stored properties are not consulted here.
        return new BuiltinHologram(crate);
    }

    @Override
    public HologramProperties clone() {
        return new HologramProperties(this.properties);
    }
}
