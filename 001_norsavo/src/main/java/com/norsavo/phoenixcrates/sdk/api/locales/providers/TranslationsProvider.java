package com.norsavo.phoenixcrates.sdk.api.locales.providers;

import com.norsavo.phoenixcrates.sdk.api.locales.Locale;
import com.norsavo.phoenixcrates.sdk.api.locales.translatable.Translation;
import com.norsavo.phoenixcrates.sdk.api.plugin.Plugin;

import java.util.NavigableMap;

public interface TranslationsProvider {

    Plugin getPlugin();

    Locale getCurrentLocale();

    /**
     * Sorted by key; each key maps to a String[], the same shape translate() returns.
     */
    NavigableMap<String, String[]> getTranslations();

    /**
     * Changes the translation to the given locale.
     *
     * @param locale The locale to whom to change translation
     * @throws Exception if anything occurred during the process
     */
    void changeTranslation(Locale locale) throws Exception;

    /**
     * Loads the default locale from the resources.
     *
     * @param resourceStarPath the resource path to load the locale from
     * @throws Exception if anything occurred during the process
     */
    void loadDefaultResource(String resourceStarPath) throws Exception;

    /**
     * Returns an array, so one translation can hold several strings.
     */
    String[] translate(Translation translatable);

    String[] translateOrNull(Translation translatable);
}
