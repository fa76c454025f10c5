/*
 * Factories for parameter checks that throw ParameterValidationException carrying the given
 * translation.
 */
package com.norsavo.phoenixcrates.sdk.platforms.server.commands;

import com.norsavo.phoenixcrates.api.sdk.exceptions.ParameterValidationException;
import com.norsavo.phoenixcrates.api.sdk.locales.translatable.Translation;
import com.norsavo.phoenixcrates.api.sdk.plugin.commands.components.ParameterValidation;
import com.norsavo.phoenixcrates.sdk.core.commands.contexts.NodeInvocationContext;

public class Validations {

    /**
     * Fails when the resolved value is present, that is non-null; the inverse of failIfNull.
     */
    public static ParameterValidation<NodeInvocationContext, ?> failIfPresent(Translation otherwise) {
        return (context, object) -> {
            if (object != null) {
                throw new ParameterValidationException(otherwise);
            }
        };
    }

    /**
     * Fails on null, which the player resolvers return for a name with no online player.
     */
    public static ParameterValidation<NodeInvocationContext, ?> failIfNull(Translation otherwise) {
        return (context, object) -> {
            if (object == null) {
                throw new ParameterValidationException(otherwise);
            }
        };
    }


}
