/*
 * Loads one locale's translations for an addon by reading a bundled YAML resource and a copy of it
 * in the plugin data folder. On first run the bundled file is written to disk whole and its
 * entries are returned. On later runs each key in the bundled file is looked up in the disk copy.
 * Missing keys are written back with their bundled values, and the file is saved once at the end,
 * and only if something was added. Both files are flattened by extractRawTranslations into dotted
 * keys under the locale prefix. The returned map holds only keys the bundled file defines.
 */
package com.norsavo.phoenixcrates.internal;

import com.norsavo.phoenixcrates.api.sdk.config.YamlConfiguration;
import com.norsavo.phoenixcrates.api.sdk.locales.Locale;
import com.norsavo.phoenixcrates.api.sdk.locales.providers.TranslationFetcher;
import com.norsavo.phoenixcrates.api.sdk.plugin.addons.Addon;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;

public class AddonTranslatableFile implements TranslationFetcher {
    private final Addon addon;
    private final Locale locale;
    private final String sourcePath, targetPath;

    public AddonTranslatableFile(Addon addon, Locale locale, String path) {
        this(addon, locale, path, path);
    }

    public AddonTranslatableFile(Addon addon, Locale locale, String sourcePath, String targetPath) {
        this.addon = addon;
        this.locale = locale;
        this.sourcePath = sourcePath;
        this.targetPath = targetPath;
    }

    @Override
    public NavigableMap<String, String[]> fetchTranslations() throws Exception {
        YamlConfiguration source = null;
        // A missing resource gives a null stream, so source stays null and the method continues on
        // the disk copy alone.
        try (InputStream input = addon.getResource(sourcePath)) {
            if (input != null) {
                try (InputStreamReader stream = new InputStreamReader(input, StandardCharsets.UTF_8)) {
                    source = addon.getPlugin().getConfigurationProvider().load(stream);
                }
            }
        }

        if (source == null)
            addon.getPlugin().getLogger().warn("Translation source file \"" + sourcePath + "\" missing.");

        File targetFile = new File(addon.getPlugin().getDataFolder(), targetPath);

        // The target path may contain subfolders, so they are created before the first save.
        if (!targetFile.getParentFile().exists())
            targetFile.getParentFile().mkdirs();

        if (!targetFile.exists()) {
            // With neither a bundled file nor a disk copy there is nothing to load, and an empty
            // map is returned.
            if (source == null)
                return new TreeMap<>();

            source.save(targetFile);

            return extractRawTranslations(source);
        }

        // From here on, a null source flattens to an empty map, so the loop adds nothing and an
        // empty map is returned without saving.
        YamlConfiguration target = addon.getPlugin().getConfigurationProvider().load(targetFile);
        // Get from language file
        NavigableMap<String, String[]> sourceTranslations = extractRawTranslations(source);
        NavigableMap<String, String[]> targetTranslations = extractRawTranslations(target);

        NavigableMap<String, String[]> translations = new TreeMap<>();
        boolean yamlUpdated = false;

        for (Map.Entry<String, String[]> entry : sourceTranslations.entrySet()) {
            String[] translation = targetTranslations.get(entry.getKey());

            if (translation == null) { // We need to load default the dev provided
                addon.getPlugin().getLogger().warn("Missing value for key \"" + entry.getKey() + "\". Creating one.");

                // A one-element array is written as a plain string so the YAML keeps a scalar;
                // getInConfig reads it back as a one-element array, so both forms round-trip.
                if (entry.getValue().length == 1)
                    target.set(locale.getPrefix() + "." + entry.getKey(), entry.getValue()[0]);
                else target.set(locale.getPrefix() + "." + entry.getKey(), entry.getValue());

                translations.put(entry.getKey(), entry.getValue());
                yamlUpdated = true;
            } else {
                translations.put(entry.getKey(), translation);
            }
        }

        if (yamlUpdated)
            target.save(targetFile);

        return translations;
    }

    public NavigableMap<String, String[]> extractRawTranslations(YamlConfiguration configuration) {
        NavigableMap<String, String[]> translations = new TreeMap<>();

        if (configuration == null)
            return translations;

        // getKeys(true) yields every nested path relative to the prefix, such as "menu" and then
        // "menu.title", with sections listed alongside their leaves.
        for (String path : configuration.getSection(locale.getPrefix()).getKeys(true)) {
            if (!translations.isEmpty()) {
                Map.Entry<String, String[]> entry = translations.lastEntry();

                // If the current path contains the greatest key stored so far, that entry is
                // dropped. For example, a stored "a" is removed when "a.b" arrives.
                if (path.contains(entry.getKey()))
                    translations.remove(entry.getKey());
            }

            // Sections are skipped, so only leaf values become entries.
            if (configuration.isSection(locale.getPrefix() + "." + path))
                continue;

            translations.put(path, getInConfig(configuration, locale.getPrefix() + "." + path));
        }

        return translations;
    }

    /**
     * Reads a list value first. An empty list means the value is a scalar, so getString's result
     * is wrapped in a one-element array. For example, "title: Hi" gives {"Hi"}, and "lore: [x, y]"
     * gives {"x", "y"}.
     */
    private String[] getInConfig(YamlConfiguration configuration, String path) {
        List<String> t = configuration.getStringList(path);

        if (t.isEmpty())
            return new String[]{configuration.getString(path)};

        return t.toArray(new String[0]);
    }
}
