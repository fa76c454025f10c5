package com.norsavo.phoenixcrates.api.sdk.plugin.commands.components;

import com.norsavo.phoenixcrates.api.sdk.plugin.commands.contexts.InvocationContext;

/**
 * Checks a resolved parameter value; a failure is a ParameterValidationException.
 */
@FunctionalInterface
public interface ParameterValidation<C extends InvocationContext, T> {

    void validate(C context, T value);
}
