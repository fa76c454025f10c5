/*
 * Validators for the "key" parameter, mirroring the crate ones. One rejects a null resolved Key,
 * and the other rejects a non-null one. Each throws ParameterValidationException with the typed
 * "key" input substituted for %identifier%.
 */
package com.norsavo.phoenixcrates.commands.validations;

import com.norsavo.phoenixcrates.api.sdk.exceptions.ParameterValidationException;
import com.norsavo.phoenixcrates.api.sdk.locales.translatable.Translatable;
import com.norsavo.phoenixcrates.api.sdk.plugin.commands.components.ParameterValidation;
import com.norsavo.phoenixcrates.managers.keys.Key;
import com.norsavo.phoenixcrates.sdk.core.commands.contexts.ParameterInvocationContext;

public class KeyValidations {
    public static ParameterValidation<ParameterInvocationContext, Key> THROW_IF_ABSENT = (context, key) -> {
        if (key == null) {
            throw new ParameterValidationException(Translatable.key("key-dont-exist", "%identifier%", context.getParameterInput("key")));
        }
    };

    /**
     * Passes only when the input resolved to no existing key.
     */
    public static ParameterValidation<ParameterInvocationContext, Key> THROW_IF_PRESENT = (context, key) -> {
        if (key != null) {
            throw new ParameterValidationException(Translatable.key("crate-type-already-exist", "%identifier%", context.getParameterInput("key")));
        }
    };
}
