/*
 * Unchecked exception for failed parameter parsing that holds a Translation; the
 * TranslationProvider constructor resolves one through getTranslation before delegating.
 */
package com.norsavo.phoenixcrates.sdk.api.exceptions;

import com.norsavo.phoenixcrates.sdk.api.locales.translatable.Translation;
import com.norsavo.phoenixcrates.sdk.api.locales.translatable.TranslationProvider;

public class ParameterParsingException extends RuntimeException {

    private Translation translation;

    public ParameterParsingException(TranslationProvider key, Object... replacements) {
        this(key.getTranslation(), replacements);
    }

    public ParameterParsingException(Translation translation, Object... replacements) {
        // The exception text comes from the unformatted translation, while any replacements are
        // applied only to the stored translation returned by getTranslation.
        super(translation.toString());

        this.translation = translation;
        if(replacements.length > 0)
            this.translation = translation.arguments(replacements);
    }

    public Translation getTranslation() {
        return translation;
    }
}
