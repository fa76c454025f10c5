/*
 * Reusable checks for command parameters that resolve to a crate type, plus a player-only sender
 * check. Each parameter validator throws ParameterValidationException with a translatable key and
 * the raw "crate" input as %identifier%. The user therefore sees what they typed rather than a
 * resolved object. Returning normally means the check passed.
 */
package com.norsavo.phoenixcrates.commands.validations;

import com.norsavo.phoenixcrates.api.sdk.exceptions.CommandContextException;
import com.norsavo.phoenixcrates.api.sdk.exceptions.ParameterValidationException;
import com.norsavo.phoenixcrates.api.sdk.locales.translatable.Translatable;
import com.norsavo.phoenixcrates.api.sdk.plugin.commands.components.ParameterValidation;
import com.norsavo.phoenixcrates.managers.crates.CrateType;
import com.norsavo.phoenixcrates.sdk.core.commands.contexts.NodeInvocationContext;
import com.norsavo.phoenixcrates.sdk.core.commands.contexts.ParameterInvocationContext;

public class CrateValidations {
    /**
     * A null value means no crate type matched the input, so the command stops before running.
     */
    public static ParameterValidation<ParameterInvocationContext, CrateType> THROW_IF_ABSENT = ((context, value) -> {
        if (value == null) {
            throw new ParameterValidationException(Translatable.key("crate-type-dont-exist", "%identifier%", context.getParameterInput("crate")));
        }
    });

    /**
     * Passes only when the input resolved to no crate, for parameters whose identifier must be
     * unused.
     */
    public static ParameterValidation<ParameterInvocationContext, CrateType> THROW_IF_PRESENT = ((context, value) -> {
        if (value != null) {
            throw new ParameterValidationException(Translatable.key("crate-type-already-exist", "%identifier%", context.getParameterInput("crate")));
        }
    });

    /**
     * Non-player issuers abort with CommandContextException.
     */
    public static void requirePlayerSender(NodeInvocationContext context) {
        if (context.getIssuer().isPlayer()) {
            return;
        }
        throw new CommandContextException(Translatable.key("only-ingame-players"));
    }
}
