package com.norsavo.phoenixcrates.api.sdk.plugin.commands.components;

import com.norsavo.phoenixcrates.api.sdk.plugin.commands.ArgumentStack;
import com.norsavo.phoenixcrates.api.sdk.plugin.commands.contexts.InvocationContext;

/**
 * Turns the next argument(s) of the stack into a value; a failure is a ParameterParsingException.
 */
@FunctionalInterface
public interface ObjectResolver<C extends InvocationContext, T> {

    T resolve(C context, ArgumentStack stack);
}
