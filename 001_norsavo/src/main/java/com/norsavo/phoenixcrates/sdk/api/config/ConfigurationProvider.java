package com.norsavo.phoenixcrates.sdk.api.config;

import java.io.File;
import java.io.InputStream;
import java.io.Reader;

/**
 * Provider for creation of Configurations objects.
 */
public interface ConfigurationProvider {

    /**
     * Loads configuration from file.
     * @param file file to load from
     * @return configuration
     */
    YamlConfiguration load(File file);

    /**
     * Loads configuration from stream.
     * @param stream stream to load from
     * @return configuration
     */
    YamlConfiguration load(InputStream stream);

    /**
     * Loads configuration from reader.
     * @param reader reader to load from
     * @return configuration
     */
    YamlConfiguration load(Reader reader);
}
