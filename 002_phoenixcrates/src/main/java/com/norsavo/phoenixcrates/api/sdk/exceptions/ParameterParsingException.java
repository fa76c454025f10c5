/*
 * An unchecked exception for parameter parsing failures that keeps a Translation, optionally
 * filled with replacement arguments, for the caller to read.
 */
package com.norsavo.phoenixcrates.api.sdk.exceptions;

import com.norsavo.phoenixcrates.api.sdk.locales.translatable.Translation;
import com.norsavo.phoenixcrates.api.sdk.locales.translatable.TranslationProvider;

import lombok.Getter;

public class ParameterParsingException extends RuntimeException {
    @Getter
    private Translation translation;

    /**
     * Delegates to the other constructor with the provider's translation.
     */
    public ParameterParsingException(TranslationProvider key, Object... replacements) {
        this(key.getTranslation(), replacements);
    }

    public ParameterParsingException(Translation translation, Object... replacements) {
        // The message is taken from the unfilled translation, so it can differ from getTranslation
        // when replacements are given.
        super(translation.toString());
        this.translation = translation;
        if (replacements.length > 0) {
            this.translation = translation.arguments(replacements);
        }
    }
}
