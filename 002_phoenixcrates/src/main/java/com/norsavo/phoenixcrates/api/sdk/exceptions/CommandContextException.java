/*
 * An unchecked exception for command context failures that carries a Translation, built either
 * directly or from a provider's translation.
 */
package com.norsavo.phoenixcrates.api.sdk.exceptions;

import com.norsavo.phoenixcrates.api.sdk.locales.translatable.Translation;
import com.norsavo.phoenixcrates.api.sdk.locales.translatable.TranslationProvider;

import lombok.Getter;

public class CommandContextException extends RuntimeException {
    @Getter
    private Translation translation;

    public CommandContextException(TranslationProvider key, Object... replacements) {
        this(key.getTranslation(), replacements);
    }

    public CommandContextException(Translation translation, Object... replacements) {
        // The message is taken from the translation before replacements are applied. With no
        // replacements, the stored translation is the one passed in.
        super(translation.toString());
        this.translation = translation;
        if (replacements.length > 0) {
            this.translation = translation.arguments(replacements);
        }
    }
}
