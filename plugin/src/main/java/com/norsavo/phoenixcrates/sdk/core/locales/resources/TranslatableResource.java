package com.norsavo.phoenixcrates.sdk.core.locales.resources;

import com.norsavo.phoenixcrates.api.sdk.config.YamlConfiguration;
import com.norsavo.phoenixcrates.api.sdk.locales.Locale;
import com.norsavo.phoenixcrates.api.sdk.locales.providers.TranslationFetcher;
import com.norsavo.phoenixcrates.api.sdk.plugin.Plugin;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.NavigableMap;
import java.util.TreeMap;

/**
 * Fetches translations from a resource bundled in the plugin, without a copy in the data folder.
 * The keys sit under the locale's prefix, as in a TranslatableFile.
 */
public class TranslatableResource implements TranslationFetcher {

    private final Plugin plugin;
    private final Locale locale;
    private final String resourcePath;

    public TranslatableResource(Plugin plugin, Locale locale, String resourcePath) {
        this.plugin = plugin;
        this.locale = locale;
        this.resourcePath = resourcePath;
    }

    /**
     * A missing resource gives an empty map after a warning.
     */
    @Override
    public NavigableMap<String, String[]> fetchTranslations() throws Exception {
        try (InputStream input = plugin.getResource(resourcePath)) {
            if (input == null) {
                plugin.getLogger().warn("Translation resource \"" + resourcePath + "\" missing.");
                return new TreeMap<>();
            }
            YamlConfiguration yaml;
            try (InputStreamReader reader = new InputStreamReader(input, StandardCharsets.UTF_8)) {
                yaml = plugin.getConfigurationProvider().load(reader);
            }
            if (yaml.getSection(locale.getPrefix()) == null) return new TreeMap<>();
            return new TranslatableFile(plugin, locale, resourcePath).extractRawTranslations(yaml);
        }
    }
}
