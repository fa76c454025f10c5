/*
 * Adds loading from and saving to a file to configuration sections.
 */
package com.norsavo.phoenixcrates.api.sdk.config;

import java.io.File;

public interface YamlConfiguration extends ConfigurationSection {
    void load(File file);

    void save(File file);
}
