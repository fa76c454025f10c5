/*
 * Turns a file, a byte stream or a character reader into a YAML configuration.
 */
package com.norsavo.phoenixcrates.api.sdk.config;

import java.io.File;
import java.io.InputStream;
import java.io.Reader;

public interface ConfigurationProvider {
    YamlConfiguration load(File file);

    YamlConfiguration load(InputStream inputStream);

    YamlConfiguration load(Reader reader);
}
