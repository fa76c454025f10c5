package com.norsavo.phoenixcrates.lib.common.utils.translation;

import java.util.NavigableMap;
import java.util.TreeMap;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * Manages the translations and provides the different methods to translate stuff
 */
public class TranslationProvider {
    private final JavaPlugin plugin;
    private final String resourcePathSyntax;
    private final String targetPathSyntax;
    private String currentLanguage = null;
    /**
     * This same map instance is handed out by getTranslations(). changeTranslation clears and
     * refills it in place, so anyone holding the reference sees the new language.
     */
    private final NavigableMap<String, String[]> translations = new TreeMap<>();

    /**
     * Basic usage, translation files have to use the "en" version and store their files into :
     * "translations/translations.en.yml"
     *
     * @param plugin JavaPlugin to parse translations of
     * @throws Exception {@link Exception} thrown if file inaccessible
     */
    public TranslationProvider(JavaPlugin plugin) throws Exception {
        this(plugin, "en");
    }

    /**
     * Basic usage, translation files have to use the same language and store their files into :
     * "translations/translations." + language + ".yml"
     *
     * @param plugin   JavaPlugin to parse translations of
     * @param language String to indicate the language (i.e. "en")
     * @throws Exception {@link Exception} thrown if file inaccessible
     */
    public TranslationProvider(JavaPlugin plugin, String language) throws Exception {
        // Both patterns receive the language through String.format: "de" gives
        // "translations/translations.de.yml".
        this(plugin, language, "translations/translations.%s.yml", "translations/translations.%s.yml");
    }

    public TranslationProvider(JavaPlugin plugin, String language, String resourcePathSyntax, String targetPathSyntax) throws Exception {
        this.plugin = plugin;
        this.resourcePathSyntax = resourcePathSyntax;
        this.targetPathSyntax = targetPathSyntax;
        changeTranslation(language);
    }

    public void changeTranslation(String language) throws Exception {
        currentLanguage = language;
        // The "literal" entry is put before the file's entries, so a file key named "literal"
        // overrides it.
        translations.clear();
        // Fallback entry for the "literal" key
        translations.put("literal", new String[]{"Literal not parsed correctly"});

        // If reading or saving throws, the exception propagates after the map was cleared, leaving
        // only the "literal" entry.
        TranslatableFile translatable = new TranslatableFile(plugin, currentLanguage, String.format(resourcePathSyntax, language), String.format(targetPathSyntax, language));
        translations.putAll(translatable.fetchTranslations());
    }

    /**
     * Translates the given Translatable instance with this provider.
     *
     * @return the translated lines
     */
    @Deprecated
    public String[] translate(Translatable translatable) {
        return translatable.translate(this);
    }

    public JavaPlugin getPlugin() {
        return plugin;
    }

    public NavigableMap<String, String[]> getTranslations() {
        return translations;
    }
}
