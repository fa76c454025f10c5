package com.norsavo.phoenixcrates.api.sdk.locales.providers;

import java.util.NavigableMap;

/**
 * A source of translations for one locale: each key maps to its lines.
 */
public interface TranslationFetcher {

    NavigableMap<String, String[]> fetchTranslations() throws Exception;
}
