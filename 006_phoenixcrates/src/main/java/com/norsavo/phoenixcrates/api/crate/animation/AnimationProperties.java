package com.norsavo.phoenixcrates.api.crate.animation;

import java.awt.Color;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import lombok.NonNull;

/**
 * A string-keyed bag of animation settings. The typed getters convert loosely and return null or
 * the fallback instead of throwing when a value cannot be converted.
 */
public class AnimationProperties implements Cloneable {
    private Map<String, Object> properties = new LinkedHashMap<String, Object>();

    /**
     * Creates a new empty animation properties object.
     *
     * @return the new animation properties object
     */
    public static AnimationProperties empty() {
        return new AnimationProperties();
    }

    /**
     * Creates a new animation properties object with the given key-value pairs.
     *
     * @param keyValuePairs the key-value pairs. Must be in the format {key, value}
     * @return the new animation properties object containing the given key-value pairs
     */
    public static AnimationProperties of(Object... keyValuePairs) {
        // Check if the number of arguments is even
        if (keyValuePairs.length % 2 != 0) {
            // An odd count would leave the last key without a value, so it is rejected before
            // anything is stored.
            throw new IllegalArgumentException("Arguments must be in key-value pairs.");
        }

        // Create a new AnimationProperties object
        AnimationProperties animationProperties = new AnimationProperties();

        // Iterate over the arguments in steps of 2
        for (int i = 0; i < keyValuePairs.length; i += 2) {
            // Values may be of any type, including null; only the keys are checked.
            if (!(keyValuePairs[i] instanceof String)) {
                throw new IllegalArgumentException("Keys must be of type String.");
            }
            // Add the key-value pair to the properties map
            animationProperties.addProperty((String) keyValuePairs[i], keyValuePairs[i + 1]);
        }

        return animationProperties;
    }

    private AnimationProperties() {
    }

    public void addProperty(String key, Object value) {
        // A repeated key replaces the old value but keeps its first position in the insertion
        // order.
        properties.put(key, value);
    }

    public Object getProperty(String key) {
        return properties.get(key);
    }

    public <T> T getProperty(String key, Class<T> clazz) {
        Object value = properties.get(key);
        if (value == null) {
            return null;
        }

        // If the value is already an instance of the requested class, cast and return it
        if (clazz.isInstance(value)) {
            return clazz.cast(value);
        }

        // Handle Number type conversions
        if (value instanceof Number) {
            // Narrowing truncates and can wrap: 2.9 read as Integer gives 2, and a Long past the
            // int range wraps around.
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

        // Handle String conversions
        if (value instanceof String) {
            String stringValue = (String) value;
            if (clazz == Integer.class || clazz == int.class) {
                try {
                    // Text that does not parse falls through and ends in a null result rather than
                    // an exception.
                    return clazz.cast(Integer.valueOf(stringValue));
                } catch (NumberFormatException ignored) {}
            } else if (clazz == Long.class || clazz == long.class) {
                try {
                    return clazz.cast(Long.valueOf(stringValue));
                } catch (NumberFormatException ignored) {}
            } else if (clazz == Double.class || clazz == double.class) {
                try {
                    return clazz.cast(Double.valueOf(stringValue));
                } catch (NumberFormatException ignored) {}
            } else if (clazz == Boolean.class || clazz == boolean.class) {
                // Any text other than "true" in any letter case reads as false, so "yes" gives
                // false.
                return clazz.cast(Boolean.valueOf(stringValue));
            }
        }

        // Handle Boolean conversions
        if (value instanceof Boolean) {
            Boolean boolValue = (Boolean) value;
            if (clazz == String.class) {
                return clazz.cast(boolValue.toString());
            } else if (clazz == Integer.class || clazz == int.class) {
                // true maps to 1 and false to 0.
                return clazz.cast(boolValue ? 1 : 0);
            }
        }

        // Default if no conversion is possible
        return null;
    }

    /**
     * Returns the property with the given key. If the property does not exist or is null, the default value is returned.
     *
     * @param key the key to use
     * @param defaultValue the default value to use as fallback
     * @param <T> the type of the {@link Class} to return
     * @return the property with the given key, or the default value if the property does not exist or is null
     */
    public <T> T getPropertyOrDefault(String key, @NonNull T defaultValue) {
        // The target type is the default's runtime class: with a default of 5, a stored "7" comes
        // back as 7, and an unconvertible value gives 5.
        @SuppressWarnings("unchecked")
        Class<T> clazz = (Class<T>) defaultValue.getClass();
        T value = getProperty(key, clazz);
        return value != null ? value : defaultValue;
    }

    public Color getColorOrDefault(String key, Color defaultValue) {
        Object value = properties.get(key);
        if (value == null) {
            return defaultValue;
        }
        try {
            if (value instanceof Color) {
                return (Color) value;
            } else if (value instanceof org.bukkit.Color) {
                // Bukkit colors carry no alpha, so the result is fully opaque.
                return new Color(((org.bukkit.Color) value).getRed(), ((org.bukkit.Color) value).getGreen(), ((org.bukkit.Color) value).getBlue());
            } else if (value instanceof String) {
                // Parse colors from hex format (#RRGGBB or #AARRGGBB)
                String colorString = ((String) value).trim();
                // Every "#" is removed, not just a leading one.
                colorString = colorString.replace("#", "");

                // "#FF8000" gives red 255, green 128, blue 0. Any other length after trimming
                // falls back to the default.
                if (colorString.length() == 6) {
                    // RGB format
                    return new Color(
                            Integer.parseInt(colorString.substring(0, 2), 16),
                            Integer.parseInt(colorString.substring(2, 4), 16),
                            Integer.parseInt(colorString.substring(4, 6), 16)
                    );
                } else if (colorString.length() == 8) {
                    // ARGB format
                    return new Color(
                            Integer.parseInt(colorString.substring(2, 4), 16),
                            Integer.parseInt(colorString.substring(4, 6), 16),
                            Integer.parseInt(colorString.substring(6, 8), 16),
                            Integer.parseInt(colorString.substring(0, 2), 16)
                    );
                }
            }
        } catch (Exception ignored) {}
        // Bad hex digits throw inside the try and land here as well.
        return defaultValue;
    }

    public <E extends Enum<E>> E getEnumOrDefault(String key, E defaultValue) {
        Object value = properties.get(key);
        if (value == null) {
            return defaultValue;
        }

        try {
            // A null default throws here and is caught, so the result is null.
            Class<E> enumClass = defaultValue.getDeclaringClass();

            // If the value is already an instance of the enum class, return it directly
            if (enumClass.isInstance(value)) {
                return enumClass.cast(value);
            }

            // Parse string to enum by its upper-cased name
            if (value instanceof String) {
                // Matching is by upper-cased name: "fast" finds FAST. An unknown name throws and
                // is caught below, giving the default.
                return Enum.valueOf(enumClass, ((String) value).toUpperCase());
            }

            // Parse ordinal number to enum constant
            if (value instanceof Number) {
                // Fractions are cut off, so 1.7 selects ordinal 1; out-of-range ordinals give the
                // default.
                int ordinal = ((Number) value).intValue();
                E[] constants = enumClass.getEnumConstants();
                if (ordinal >= 0 && ordinal < constants.length) {
                    return constants[ordinal];
                }
            }

            return defaultValue;
        } catch (Exception ignored) {
            return defaultValue;
        }
    }

    public boolean hasProperty(String key) {
        return properties.containsKey(key);
    }

    public void removeProperty(String key) {
        properties.remove(key);
    }

    public void resetProperties() {
        properties.clear();
    }

    public Map<String, Object> map() {
        // This is the live map; changes through it change these properties.
        return properties;
    }

    @Override
    public AnimationProperties clone() {
        AnimationProperties cloned = new AnimationProperties();
        // The copy is shallow: the values themselves are shared with the original.
        cloned.properties = new HashMap<>(properties);
        return cloned;
    }

    public Map<String, Object> getProperties() {
        return properties;
    }

    public void setProperties(Map<String, Object> properties) {
        // The given map is used as is, so later changes by the caller show up here.
        this.properties = properties;
    }
}
