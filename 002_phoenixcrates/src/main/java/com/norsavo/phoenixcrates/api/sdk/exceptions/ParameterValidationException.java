/*
 * An unchecked exception for failed parameter validation that keeps a Translation, optionally
 * filled with replacement arguments, for the caller to read.
 */
package com.norsavo.phoenixcrates.api.sdk.exceptions;

import com.norsavo.phoenixcrates.api.sdk.locales.translatable.Translation;
import com.norsavo.phoenixcrates.api.sdk.locales.translatable.TranslationProvider;

import lombok.Getter;

public class ParameterValidationException extends RuntimeException {
    @Getter
    private Translation translation;

    /**
     * Resolves the provider to its translation, then delegates to the other constructor.
     */
    public ParameterValidationException(TranslationProvider key, Object... replacements) {
        this(key.getTranslation(), replacements);
    }

    public ParameterValidationException(Translation translation, Object... replacements) {
        super(translation.toString());
        this.translation = translation;
        // Only a non-empty replacements array replaces the stored translation with the filled one;
        // the message keeps the unfilled text.
        if (replacements.length > 0) {
            this.translation = translation.arguments(replacements);
        }
    }
}
