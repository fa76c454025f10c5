/*
 * Builds the key-to-lines map for one language from a YAML resource bundled in the plugin jar and
 * an editable copy in the plugin's data folder. The first call exports the bundle as the copy.
 * Later calls read the copy, keep its value for each key the bundle defines, and write missing
 * bundled keys back into it. Both files are flattened by extractRawTranslations into dotted leaf
 * paths under the language section, and getInConfig turns each value into an array of lines.
 */
package com.norsavo.phoenixcrates.lib.common.utils.translation;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

public class TranslatableFile {
    private final JavaPlugin plugin;
    private final String language;
    private final String sourcePath;
    private final String targetPath;

    public TranslatableFile(JavaPlugin plugin, String language, String path) {
        this(plugin, language, path, path);
    }

    public TranslatableFile(JavaPlugin plugin, String language, String sourcePath, String targetPath) {
        this.plugin = plugin;
        this.language = language;
        this.sourcePath = sourcePath;
        this.targetPath = targetPath;
    }

    public NavigableMap<String, String[]> fetchTranslations() throws Exception {
        YamlConfiguration source = null;

        // The resource is read as UTF-8; a null stream means the jar has no such resource, which
        // leaves source null.
        try (InputStream input = plugin.getResource(sourcePath)) {
            if (input != null) {
                try (InputStreamReader stream = new InputStreamReader(input, StandardCharsets.UTF_8)) {
                    source = YamlConfiguration.loadConfiguration(stream);
                }

            }
        }

        if (source == null) {
            plugin.getLogger().warning("Translation source file \"" + sourcePath + "\" missing.");
        }

        // Test if we have the target file
        File targetFile = new File(plugin.getDataFolder(), targetPath);

        // Insure that the directories exist
        if (!targetFile.getParentFile().exists()) targetFile.getParentFile().mkdirs();

        // There's no translation file, we export the bundled source one
        if (!targetFile.exists()) {
            // With neither a bundled file nor a copy there is nothing to read, so the map is
            // empty.
            if (source == null) {
                // If no fallback and no target -> empty translations
                return new TreeMap<>();
            }
            // Writes the bundled text out as the editable copy, so the next call takes the else
            // branch.
            source.save(targetFile);

            return extractRawTranslations(source);
        } else {
            YamlConfiguration target = YamlConfiguration.loadConfiguration(targetFile);

            // Verify if there's new keys to add
            NavigableMap<String, String[]> sourceTranslations = extractRawTranslations(source);
            NavigableMap<String, String[]> targetTranslations = extractRawTranslations(target);
            NavigableMap<String, String[]> translations = new TreeMap<>();

            boolean yamlUpdated = false;
            // Only keys defined by the bundle are iterated, so keys found only in the copy never
            // reach the result; with a null source the loop runs zero times.
            for (Map.Entry<String, String[]> entry : sourceTranslations.entrySet()) {
                String[] translation = targetTranslations.get(entry.getKey());
                if (translation != null) {
                    translations.put(entry.getKey(), translation);
                    continue;
                }

                plugin.getLogger().warning("Missing value for key \"" + entry.getKey() + "\". Creating one.");

                // One-line values are written back as a plain scalar and multi-line values as a
                // YAML list, the two shapes getInConfig reads.
                if(entry.getValue().length == 1){
                    target.set(language + "." + entry.getKey(), entry.getValue()[0]);
                }else{
                    target.set(language + "." + entry.getKey(), entry.getValue());
                }

                translations.put(entry.getKey(), entry.getValue());
                yamlUpdated = true;
            }

            if (yamlUpdated) {
                target.save(targetFile);
            }

            return translations;
        }
    }

    public NavigableMap<String, String[]> extractRawTranslations(YamlConfiguration configuration) {
        NavigableMap<String, String[]> translations = new TreeMap<>();
        if (configuration == null) return translations;

        for (String path : configuration.getConfigurationSection(language).getKeys(true)) {
            if (!translations.isEmpty()) {
                Map.Entry<String, String[]> entry = translations.lastEntry();
                if (path.contains(entry.getKey())) translations.remove(entry.getKey());
            }

            // Section nodes are skipped, so "menu: {title: Hi}" under "en" yields the key
            // "menu.title" and no entry for "menu".
            if (!configuration.isConfigurationSection(language + "." + path))
                translations.put(path, getInConfig(configuration, language + "." + path));
        }

        return translations;
    }

    private String[] getInConfig(YamlConfiguration configuration, String path) {
        List<String> lines = configuration.getStringList(path);
        String[] out;

        // A scalar yields an empty string list, so it is wrapped as a single line: "title: Hi"
        // becomes {"Hi"}, while a YAML list of two strings becomes a two-element array.
        if (lines.isEmpty()) {
            out = new String[]{configuration.getString(path)};
        } else {
            out = lines.toArray(new String[0]);
        }

        return out;
    }
}
