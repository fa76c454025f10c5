package com.norsavo.phoenixcrates.sdk.api.config;

import java.io.File;

/**
 * Configuration that can be loaded from and saved to a file.
 */
public interface YamlConfiguration extends ConfigurationSection {

    /**
     * Loads this configuration from a file.
     * @param file the file to load from.
     */
    void load(File file);

    /**
     * Saves this configuration to a file.
     * @param file the file to save to.
     */
    void save(File file);
}
