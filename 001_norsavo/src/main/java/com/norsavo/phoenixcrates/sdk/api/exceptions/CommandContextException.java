/*
 * Unchecked exception for a command-input error that carries a Translation, optionally filled with
 * replacement arguments, for callers to read back through getTranslation.
 */
package com.norsavo.phoenixcrates.sdk.api.exceptions;

import com.norsavo.phoenixcrates.sdk.api.locales.translatable.Translation;
import com.norsavo.phoenixcrates.sdk.api.locales.translatable.TranslationProvider;

/**
 * Exception for when there is an error parsing command or parameter input.
 */
public class CommandContextException extends RuntimeException {

    private Translation translation;

    public CommandContextException(TranslationProvider key, Object... replacements) {
        this(key.getTranslation(), replacements);
    }

    public CommandContextException(Translation translation, Object... replacements) {
        // The message uses toString of the translation before arguments are applied; with no
        // replacements the stored translation stays as given.
        super(translation.toString());

        this.translation = translation;
        if(replacements.length > 0)
            this.translation = translation.arguments(replacements);
    }

    public Translation getTranslation() {
        return translation;
    }
}
