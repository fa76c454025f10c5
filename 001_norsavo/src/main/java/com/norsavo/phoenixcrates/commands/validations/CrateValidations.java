/*
 * Reusable checks for crate commands. Two validations test a resolved CrateType and fail when the
 * crate is missing or when it already exists. A node-level check requires the issuer to be an
 * in-game player.
 */
package com.norsavo.phoenixcrates.commands.validations;

import com.norsavo.phoenixcrates.managers.crates.CrateType;
import com.norsavo.phoenixcrates.api.sdk.exceptions.CommandContextException;
import com.norsavo.phoenixcrates.api.sdk.exceptions.ParameterValidationException;
import com.norsavo.phoenixcrates.api.sdk.locales.translatable.Translatable;
import com.norsavo.phoenixcrates.api.sdk.plugin.commands.components.ParameterValidation;
import com.norsavo.phoenixcrates.sdk.core.commands.contexts.NodeInvocationContext;
import com.norsavo.phoenixcrates.sdk.core.commands.contexts.ParameterInvocationContext;

public class CrateValidations {
    /**
     * Used where the crate must already exist. A null crate means the typed identifier matched no
     * crate, so the message echoes the raw input.
     */
    public static ParameterValidation<ParameterInvocationContext, CrateType> THROW_IF_ABSENT = (context, crate) -> {
        if (crate == null) {
            throw new ParameterValidationException(Translatable.key(
                    "crate-type-dont-exist",
                    "%identifier%", context.getParameterInput("crate")
            ));
        }
    };
    /**
     * The opposite check, for input that must name a new crate: any resolved CrateType means that
     * identifier is already taken.
     */
    public static ParameterValidation<ParameterInvocationContext, CrateType> THROW_IF_PRESENT = (context, crate) -> {
        if (crate != null) {
            throw new ParameterValidationException(Translatable.key(
                    "crate-type-already-exist",
                    "%identifier%", context.getParameterInput("crate")
            ));
        }
    };

    public static void requirePlayerSender(NodeInvocationContext context) {
        if (!context.getIssuer().isPlayer()) {
            throw new CommandContextException(Translatable.key("only-ingame-players"));
        }
    }
}
