package com.norsavo.phoenixcrates.api.sdk.config;

import java.util.List;
import java.util.Set;

/**
 * Read and write access to keyed values addressed by path, with nested sections.
 */
public interface ConfigurationSection {
    ConfigurationSection getSection(String path);

    boolean isSection(String key);

    void set(String key, Object value);

    Object get(String path);

    boolean isNull(String path);

    String getString(String path);

    /**
     * Returns a boxed Boolean, unlike the primitive getInt and getDouble, so callers that unbox it
     * should allow for null.
     */
    Boolean getBoolean(String path);

    int getInt(String path);

    double getDouble(String path);

    List<String> getStringList(String path);

    /**
     * Checks if this {@link ConfigurationSection} contains a value or
     * {@link ConfigurationSection} at the given path.
     *
     * @param path Path to check for existence.
     * @return True if this section contains the path
     */
    boolean contains(String path);

    /**
     * Gets a set containing the keys in this section.
     *
     * @param deep Whether to include the keys of nested sections, as opposed
     *             to only the direct children.
     * @return Set of keys contained within this ConfigurationSection.
     */
    Set<String> getKeys(boolean deep);
}
