/*
 * One object answers both a call and a tab completion, and both receive the same context type.
 */
package com.norsavo.phoenixcrates.api.sdk.plugin.commands;

import com.norsavo.phoenixcrates.api.sdk.plugin.commands.components.Executable;
import com.norsavo.phoenixcrates.api.sdk.plugin.commands.components.TabCompletion;
import com.norsavo.phoenixcrates.api.sdk.plugin.commands.contexts.InvocationContext;

/**
 * A named subcommand of a Command.
 */
public interface Node<C extends InvocationContext> extends Executable<C>, TabCompletion<C> {

    String getName();
}
