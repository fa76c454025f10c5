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
import java.util.concurrent.ConcurrentHashMap;

public class AddonTranslatableFile implements TranslationFetcher {

    /** Translations read by {@link #prefetch()}; consumed by the next {@link #fetchTranslations()}. */
    private static final Map<String, NavigableMap<String, String[]>> PREFETCHED = new ConcurrentHashMap<>();
    private final Addon addon;
    private final Locale locale;
    private final String sourcePath;
    private final String targetPath;

    /** Drops any pre-fetched translation tables. */
    public static void clearPrefetched() {
        PREFETCHED.clear();
    }

    public AddonTranslatableFile(Addon addon, Locale locale, String path) {
        this(addon, locale, path, path);
    }

    /**
     * @param sourcePath bundled resource shipped inside the addon jar (the defaults)
     * @param targetPath local file the translator reads/writes under the plugin's data folder
     */
    public AddonTranslatableFile(Addon addon, Locale locale, String sourcePath, String targetPath) {
        this.addon = addon;
        this.locale = locale;
        this.sourcePath = sourcePath;
        this.targetPath = targetPath;
    }

    /**
     * Reads this file's translations and caches them, so the next {@link #fetchTranslations()}
     * does not have to read them again.
     */
    public NavigableMap<String, String[]> prefetch() throws Exception {
        NavigableMap<String, String[]> translations = readTranslations();
        PREFETCHED.put(prefetchKey(), translations);
        return translations;
    }

    private String prefetchKey() {
        return sourcePath + "\u0000" + targetPath + "\u0000" + locale.getPrefix();
    }

    @Override
    public NavigableMap<String, String[]> fetchTranslations() throws Exception {
        NavigableMap<String, String[]> prefetched = PREFETCHED.remove(prefetchKey());
        return prefetched != null ? prefetched : readTranslations();
    }

    private NavigableMap<String, String[]> readTranslations() throws Exception {
        YamlConfiguration source = null;

        try (InputStream input = addon.getResource(sourcePath)) {
            if(input != null) {
                try(InputStreamReader reader = new InputStreamReader(input, StandardCharsets.UTF_8)) {
                    source = addon.getPlugin().getConfigurationProvider().load(reader);
                }
            }
        }

        if(source == null) {
            addon.getPlugin().getLogger().warn("Translation source file \"" + sourcePath + "\" missing.");
        }

        File targetFile = new File(addon.getPlugin().getDataFolder(), targetPath);
        if(!targetFile.getParentFile().exists()) {
            targetFile.getParentFile().mkdirs();
        }

        if(!targetFile.exists()) {
            if(source == null) {
                return new TreeMap<>();
            }
            source.save(targetFile);

            return extractRawTranslations(source);
        }

        YamlConfiguration target = addon.getPlugin().getConfigurationProvider().load(targetFile);
        NavigableMap<String, String[]> sourceTranslations = extractRawTranslations(source);
        NavigableMap<String, String[]> targetTranslations = extractRawTranslations(target);
        NavigableMap<String, String[]> translations = new TreeMap<>();
        boolean yamlUpdated = false;

        for(Map.Entry<String, String[]> entry : sourceTranslations.entrySet()) {
            String[] translation = targetTranslations.get(entry.getKey());

            if(translation != null) {
                translations.put(entry.getKey(), translation);
                continue;
            }

            addon.getPlugin().getLogger().warn("Missing value for key \"" + entry.getKey() + "\". Creating one.");

            if(entry.getValue().length == 1){
                target.set(locale.getPrefix() + "." + entry.getKey(), entry.getValue()[0]);
            } else{
                target.set(locale.getPrefix() + "." + entry.getKey(), entry.getValue());
            }

            translations.put(entry.getKey(), entry.getValue());
            yamlUpdated = true;
        }

        if(yamlUpdated) {
            target.save(targetFile);
        }

        return translations;
    }

    public NavigableMap<String, String[]> extractRawTranslations(YamlConfiguration configuration) {
        NavigableMap<String, String[]> translations = new TreeMap<>();

        if(configuration == null) {
            return translations;
        }

        for(String path : configuration.getSection(locale.getPrefix()).getKeys(true)) {
            if(!translations.isEmpty()) {
                Map.Entry<String, String[]> entry = translations.lastEntry();

                if(path.startsWith(entry.getKey() + ".")){
                    translations.remove(entry.getKey());
                }
            }

            if(configuration.isSection(locale.getPrefix() + "." + path)) {
                continue;
            }

            translations.put(path, getInConfig(configuration, locale.getPrefix() + "." + path));
        }

        return translations;
    }

    private String[] getInConfig(YamlConfiguration configuration, String path) {
        List<String> t = configuration.getStringList(path);

        if(t.isEmpty()) {
            return new String[]{configuration.getString(path)};
        }

        return t.toArray(new String[0]);
    }

}
