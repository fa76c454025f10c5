/*
 * The running half of a node. Being functional, it can be a lambda.
 */
package com.norsavo.phoenixcrates.api.sdk.plugin.commands.components;

import com.norsavo.phoenixcrates.api.sdk.plugin.commands.contexts.InvocationContext;

@FunctionalInterface
public interface Executable<C extends InvocationContext> {

    void execute(C context);
}
