/*
 * Passes the issuer to ServerLinks.request. The issuer must be a Bukkit CommandSender; otherwise
 * Validate.isTrue throws an IllegalArgumentException before any request is made.
 */
package com.norsavo.phoenixcrates.commands.subcommands;

import com.norsavo.phoenixcrates.internal.ServerLinks;
import com.norsavo.phoenixcrates.sdk.core.commands.contexts.NodeInvocationContext;

import org.apache.commons.lang3.Validate;
import org.bukkit.command.CommandSender;

public class LinkServerCommand extends CrateCommandExecutable {
    @Override
    public void onExecute(NodeInvocationContext context) {
        Object raw = context.getIssuer().raw();
        Validate.isTrue(raw instanceof CommandSender, "Actor not command sender");
        ServerLinks.request((CommandSender) raw);
    }
}
