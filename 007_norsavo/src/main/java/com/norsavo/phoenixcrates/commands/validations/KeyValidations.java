/*
 * Two reusable parameter checks for commands that resolve a Key: one throws when no key was found,
 * the other when one already exists. Both translate their error message with %identifier% filled
 * from the raw "crate" parameter input.
 */
package com.norsavo.phoenixcrates.commands.validations;

import com.norsavo.phoenixcrates.managers.keys.Key;
import com.norsavo.phoenixcrates.sdk.api.exceptions.ParameterValidationException;
import com.norsavo.phoenixcrates.sdk.api.locales.translatable.Translatable;
import com.norsavo.phoenixcrates.sdk.api.plugin.commands.components.ParameterValidation;
import com.norsavo.phoenixcrates.sdk.core.commands.contexts.ParameterInvocationContext;

public class KeyValidations {
    public static ParameterValidation<ParameterInvocationContext, Key> THROW_IF_ABSENT = (context, key) -> {
        if (key == null) throw new ParameterValidationException(Translatable.key("key-dont-exist", "%identifier%", context.getParameterInput("crate")));
    };

    /**
     * A non-null key means the name is already taken, so the command stops here.
     */
    public static ParameterValidation<ParameterInvocationContext, Key> THROW_IF_PRESENT = (context, key) -> {
        if (key != null) throw new ParameterValidationException(Translatable.key("crate-type-already-exist", "%identifier%", context.getParameterInput("crate")));
    };
}
