package com.norsavo.phoenixcrates.sdk.core.locales.resources;

import com.norsavo.phoenixcrates.api.sdk.config.YamlConfiguration;
import com.norsavo.phoenixcrates.api.sdk.locales.Locale;
import com.norsavo.phoenixcrates.api.sdk.locales.providers.TranslationFetcher;
import com.norsavo.phoenixcrates.api.sdk.plugin.Plugin;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;

/**
 * A class that fetches translations from a file.
 */
public class TranslatableFile implements TranslationFetcher {

    /**
     * The plugin that is providing the translations.
     */
    private final Plugin plugin;

    /**
     * The locale of the translations.
     */
    private final Locale locale;

    /**
     * The path to the default file in the plugin.
     */
    private final String sourcePath;

    /**
     * The path to the copied file in plugin folder.
     */
    private final String targetPath;

    /**
     * Constructs a new {@link TranslatableFile} instance with the specified plugin, locale, and path to the default file in the plugin.
     * 
     * @param plugin The plugin that is providing the translations.
     * @param locale The locale of the translations.
     * @param path The path to the default file in the plugin.
     */
    public TranslatableFile(Plugin plugin, Locale locale, String path) {
        // The same relative path names both the bundled default and its copy in the data folder.
        this(plugin, locale, path, path);
    }

    /**
     * Constructs a new {@link TranslatableFile} instance with the specified plugin, locale, path to the default file in the plugin, and path to the copied file in plugin folder.
     * 
     * @param plugin The plugin that is providing the translations.
     * @param locale The locale of the translations.
     * @param sourcePath The path to the default file in the plugin.
     * @param targetPath The path to the copied file in plugin folder.
     */
    public TranslatableFile(Plugin plugin, Locale locale, String sourcePath, String targetPath) {
        this.plugin = plugin;
        this.locale = locale;
        this.sourcePath = sourcePath;
        this.targetPath = targetPath;
    }

    @Override
    public NavigableMap<String, String[]> fetchTranslations() throws Exception {
        YamlConfiguration source = null;
        // A missing bundled resource leaves source null instead of failing, so an existing copy on
        // disk can still be read.
        try (InputStream input = plugin.getResource(sourcePath)) {
            if (input != null) {
                try (InputStreamReader stream = new InputStreamReader(input, StandardCharsets.UTF_8)) {
                    source = plugin.getConfigurationProvider().load(stream);
                }
            }
        }

        if (source == null) {
            plugin.getLogger().warn("Translation source file \"" + sourcePath + "\" missing.");
        }

        File targetFile = new File(plugin.getDataFolder(), targetPath);
        if (!targetFile.getParentFile().exists()) {
            targetFile.getParentFile().mkdirs();
        }

        // On first run the bundled defaults are written to disk and returned as they are. With
        // neither a default nor a copy, the result is an empty map.
        if (!targetFile.exists()) {
            if (source == null) {
                return new TreeMap<>();
            }

            source.save(targetFile);
            return extractRawTranslations(source);
        }

        YamlConfiguration target = plugin.getConfigurationProvider().load(targetFile);
        NavigableMap<String, String[]> sourceTranslations = extractRawTranslations(source);
        NavigableMap<String, String[]> targetTranslations = extractRawTranslations(target);
        NavigableMap<String, String[]> translations = new TreeMap<>();

        boolean yamlUpdated = false;
        // Only keys present in the bundled source are returned, and keys found only in the copy on
        // disk are ignored. A key missing from the copy is filled with its default value.
        for (Map.Entry<String, String[]> entry : sourceTranslations.entrySet()) {
            String[] translation = targetTranslations.get(entry.getKey());
            if (translation != null) {
                translations.put(entry.getKey(), translation);
            } else {
                plugin.getLogger().warn("Missing value for key \"" + entry.getKey() + "\". Creating one.");
                // A one-line value is written as a plain string rather than a one-element list.
                if (entry.getValue().length == 1) {
                    target.set(locale.getPrefix() + "." + entry.getKey(), entry.getValue()[0]);
                } else {
                    target.set(locale.getPrefix() + "." + entry.getKey(), entry.getValue());
                }
                translations.put(entry.getKey(), entry.getValue());
                yamlUpdated = true;
            }
        }

        // The file is rewritten only when at least one key was added.
        if (yamlUpdated) {
            target.save(targetFile);
        }

        return translations;
    }

    /**
     * Extracts the raw translations from the {@link YamlConfiguration}.
     *
     * @param configuration the configuration to extract the translations from.
     * @return a {@link Map} containing the raw translations.
     */
    public NavigableMap<String, String[]> extractRawTranslations(YamlConfiguration configuration) {
        NavigableMap<String, String[]> translations = new TreeMap<>();

        if (configuration == null) {
            return translations;
        }

        // Keys are walked deeply under the locale prefix, so section keys appear alongside their
        // leaf keys.
        for (String path : configuration.getSection(locale.getPrefix()).getKeys(true)) {
            // The last stored entry is dropped when the current path contains its key. For
            // example, "menu" is removed once "menu.title" arrives.
            if (!translations.isEmpty()) {
                Map.Entry<String, String[]> entry = translations.lastEntry();
                if (path.startsWith(entry.getKey() + ".")) {
                    translations.remove(entry.getKey());
                }
            }

            // Sections hold no value of their own, so only leaves are stored.
            if (configuration.isSection(locale.getPrefix() + "." + path)) {
                continue;
            }

            translations.put(path, getInConfig(configuration, locale.getPrefix() + "." + path));
        }
        return translations;
    }

    /**
     * Every value comes back as an array. A list is copied line by line, and anything else becomes
     * a one-element array.
     */
    private String[] getInConfig(YamlConfiguration configuration, String path) {
        List<String> lines = configuration.getStringList(path);
        String[] out;
        if (lines.isEmpty()) {
            out = new String[]{configuration.getString(path)};
        } else {
            out = lines.toArray(new String[0]);
        }
        return out;
    }
}
