/*
 * Declares a per-plugin translation source that holds the active Locale and a sorted map from keys
 * to lines of text. It can switch locale or load a default resource and per-locale resources, and
 * it resolves a Translation to an array of lines.
 */
package com.norsavo.phoenixcrates.api.sdk.locales.providers;

import com.norsavo.phoenixcrates.api.sdk.locales.Locale;
import com.norsavo.phoenixcrates.api.sdk.locales.translatable.Translation;
import com.norsavo.phoenixcrates.api.sdk.plugin.Plugin;

import java.util.NavigableMap;
import java.util.function.Function;

public interface TranslationsProvider {

    Plugin getPlugin();

    Locale getCurrentLocale();

    NavigableMap<String, String[]> getTranslations();

    void changeTranslation(Locale newTranslation) throws Exception;

    void loadDefaultResource(String resourcePath) throws Exception;

    void loadTranslations(String resourcePathPrefix, Function<Locale, TranslationFetcher> resourcePathFetcher) throws Exception;

    String[] translate(Translation key);

    String[] translateOrNull(Translation key);
}
