/*
 * Lets an object expose the Translation that represents it.
 */
package com.norsavo.phoenixcrates.api.sdk.locales.translatable;

public interface TranslationProvider {

    Translation getTranslation();
}
