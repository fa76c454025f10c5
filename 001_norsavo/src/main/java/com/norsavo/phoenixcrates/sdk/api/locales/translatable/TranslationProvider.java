package com.norsavo.phoenixcrates.sdk.api.locales.translatable;

/**
 * Distinct from TranslationsProvider; this one yields a single Translation.
 */
public interface TranslationProvider {

    Translation getTranslation();
}
