/*
 * Keyed configuration section: nested sections are reached through getSection, values are read
 * through typed getters and written with set, and getKeys lists keys shallowly or deeply.
 */
package com.norsavo.phoenixcrates.sdk.api.config;

import java.util.List;
import java.util.Set;

public interface ConfigurationSection {
    ConfigurationSection getSection(String key);

    boolean isSection(String key);

    void set(String key, Object value);

    Object get(String key);

    boolean isNull(String key);

    String getString(String key);

    Boolean getBoolean(String key);

    int getInt(String key);

    double getDouble(String key);

    List<String> getStringList(String key);

    boolean contains(String key);

    Set<String> getKeys(boolean deep);
}
