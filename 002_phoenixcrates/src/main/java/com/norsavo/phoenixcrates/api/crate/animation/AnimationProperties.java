/*
 * Holds named settings for an animation phase as a map of loosely typed values keyed by strings,
 * and reads them back with lenient conversion. Instances come only from empty, of or clone,
 * because the constructor is private. The typed getters convert between numbers, strings and
 * booleans. The color and enum readers return a supplied default when a value is missing or
 * unreadable. map() exposes the backing map directly, so callers that change it change this
 * object.
 */
package com.norsavo.phoenixcrates.api.crate.animation;

import java.awt.Color;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;

public class AnimationProperties implements Cloneable {
    /**
     * A LinkedHashMap keeps keys in insertion order, and the setter replaces the map reference
     * outright.
     */
    @Getter
    @Setter
    private Map<String, Object> properties = new LinkedHashMap<>();

    public static AnimationProperties empty() {
        return new AnimationProperties();
    }

    /**
     * Takes alternating keys and values; for example, of("speed", 2, "color", "#FF8000") stores
     * two entries. A repeated key keeps its last value because each pair goes through put.
     */
    public static AnimationProperties of(Object... pairs) {
        if (pairs.length % 2 != 0)
            throw new IllegalArgumentException("Arguments must be in key-value pairs.");

        AnimationProperties petLevelProperties = new AnimationProperties();
        for (int i = 0; i < pairs.length; i += 2) {
            if (!(pairs[i] instanceof String))
                throw new IllegalArgumentException("Keys must be of type String.");
            petLevelProperties.addProperty((String) pairs[i], pairs[i + 1]);
        }

        return petLevelProperties;
    }

    private AnimationProperties() {}

    public void addProperty(String key, Object value) {
        this.properties.put(key, value);
    }

    public Object getProperty(String key) {
        return this.properties.get(key);
    }

    /**
     * Returns null for a missing key or a null value. A value already of the requested type is
     * returned as is. Otherwise conversions are tried in this order: any Number to Integer, Long,
     * Double or Float (a Double 2.7 read as Integer gives 2), then a String parsed as Integer,
     * Long, Double or Boolean, then a Boolean to String or to 1 or 0. An unparsable string or any
     * other pairing yields null.
     */
    public <T> T getProperty(String key, Class<T> clazz) {
        Object value = this.properties.get(key);
        if (value == null) return null;

        if (clazz.isInstance(value)) {
            return clazz.cast(value);
        }

        if (value instanceof Number) {
            Number numberValue = (Number) value;
            if (clazz == Integer.class || clazz == int.class) {
                return clazz.cast(numberValue.intValue());
            } else if (clazz == Long.class || clazz == long.class) {
                return clazz.cast(numberValue.longValue());
            } else if (clazz == Double.class || clazz == double.class) {
                return clazz.cast(numberValue.doubleValue());
            } else if (clazz == Float.class || clazz == float.class) {
                return clazz.cast(numberValue.floatValue());
            }
        }

        if (value instanceof String) {
            String strValue = (String) value;
            if (clazz == Integer.class || clazz == int.class) {
                try {
                    return clazz.cast(Integer.valueOf(strValue));
                } catch (NumberFormatException ignored) {
                }
            }
            if (clazz == Long.class || clazz == long.class) {
                try {
                    return clazz.cast(Long.valueOf(strValue));
                } catch (NumberFormatException ignored) {
                }
            }
            if (clazz == Double.class || clazz == double.class) {
                try {
                    return clazz.cast(Double.valueOf(strValue));
                } catch (NumberFormatException ignored) {
                }
            }
            if (clazz == Boolean.class || clazz == boolean.class) {
                // Boolean.valueOf gives true only for "true" in any letter case, so any other text
                // reads as false rather than null.
                return clazz.cast(Boolean.valueOf(strValue));
            }
        }

        if (value instanceof Boolean) {
            Boolean boolValue = (Boolean) value;
            if (clazz == String.class) {
                return clazz.cast(boolValue.toString());
            }
            if (clazz == Integer.class || clazz == int.class) {
                return clazz.cast(boolValue ? 1 : 0);
            }
        }

        return null;
    }

    public <T> T getPropertyOrDefault(String key, @NonNull T defaultValue) {
        @SuppressWarnings("unchecked")
        Class<T> clazz = (Class<T>) defaultValue.getClass();
        T value = getProperty(key, clazz);
        return value != null ? value : defaultValue;
    }

    /**
     * Accepts a java.awt Color, a Bukkit color or a hex string; a parse error or any other input
     * returns the default.
     */
    public Color getColorOrDefault(String key, Color defaultValue) {
        Object value = this.properties.get(key);

        if (value == null)
            return defaultValue;

        try {
            if (value instanceof Color) {
                return (Color) value;
            } else if (value instanceof org.bukkit.Color) {
                return new Color(((org.bukkit.Color) value).getRed(), ((org.bukkit.Color) value).getGreen(), ((org.bukkit.Color) value).getBlue());
            } else if (value instanceof String) {
                String str = ((String) value).trim();
                // Every '#' is removed, so "#FF8000" becomes FF8000 and gives red 255, green 128
                // and blue 0. Eight digits are read alpha first, so "80FF0000" gives red at alpha
                // 128.
                str = str.replace("#", "");

                if (str.length() == 6) { // RGB
                    return new Color(
                            Integer.parseInt(str.substring(0, 2), 16),
                            Integer.parseInt(str.substring(2, 4), 16),
                            Integer.parseInt(str.substring(4, 6), 16)
                    );
                } else if (str.length() == 8) { // ARGB
                    return new Color(
                            Integer.parseInt(str.substring(2, 4), 16),
                            Integer.parseInt(str.substring(4, 6), 16),
                            Integer.parseInt(str.substring(6, 8), 16),
                            Integer.parseInt(str.substring(0, 2), 16)
                    );
                }
            }
        } catch (Exception ignored) {
        }

        return defaultValue;
    }

    /**
     * String names are upper-cased first, so "gui" matches GUI. Numbers are taken as ordinals, so
     * 1.9 gives ordinal 1. Unknown names and out-of-range ordinals return the default.
     */
    public <E extends Enum<E>> E getEnumOrDefault(String key, E defaultValue) {
        Object value = this.properties.get(key);

        if (value == null)
            return defaultValue;

        try {
            Class<E> enumClass = defaultValue.getDeclaringClass();

            if (enumClass.isInstance(value))
                return enumClass.cast(value);

            if (value instanceof String)
                return Enum.valueOf(enumClass, ((String) value).toUpperCase());

            if (value instanceof Number) {
                int ordinal = ((Number) value).intValue();
                E[] enumConstants = enumClass.getEnumConstants();

                if (ordinal >= 0 && ordinal < enumConstants.length)
                    return enumConstants[ordinal];
            }
        } catch (Exception ignored) {
        }

        return defaultValue;
    }

    public boolean hasProperty(String key) {
        return this.properties.containsKey(key);
    }

    public void removeProperty(String key) {
        this.properties.remove(key);
    }

    public void resetProperties() {
        this.properties.clear();
    }

    public Map<String, Object> map() {
        return this.properties;
    }

    @Override
    public AnimationProperties clone() {
        // The copy gets its own HashMap, so later puts on it leave this object unchanged. The
        // values themselves are shared, and insertion order is not kept.
        AnimationProperties cloned = new AnimationProperties();
        cloned.setProperties(new HashMap<>(this.properties));
        return cloned;
    }
}
