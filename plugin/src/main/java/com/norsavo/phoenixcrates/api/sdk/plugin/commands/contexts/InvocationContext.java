package com.norsavo.phoenixcrates.api.sdk.plugin.commands.contexts;

import com.norsavo.phoenixcrates.api.sdk.internal.Actor;
import com.norsavo.phoenixcrates.api.sdk.plugin.Plugin;
import com.norsavo.phoenixcrates.api.sdk.plugin.commands.Command;
import com.norsavo.phoenixcrates.api.sdk.plugin.commands.CommandManager;

/**
 * What a command call carries: the manager, the command, the label typed and who typed it.
 */
public interface InvocationContext {

    CommandManager getManager();

    Command getCommand();

    String getLabel();

    Actor getIssuer();

    default Plugin getPlugin() {
        return getManager().getPlugin();
    }
}
