/*
 * Asks the legacy plugin instance to reload, passing the issuer as the CommandSender that
 * requested it. An issuer that is not a CommandSender fails Validate.isTrue with an
 * IllegalArgumentException before any reload is requested.
 */
package com.norsavo.phoenixcrates.commands.subcommands;

import com.norsavo.phoenixcrates.PhoenixCrates;
import com.norsavo.phoenixcrates.sdk.core.commands.contexts.NodeInvocationContext;

import org.apache.commons.lang3.Validate;
import org.bukkit.command.CommandSender;

public class ReloadPluginCommand extends CrateCommandExecutable {

    @Override
    public void onExecute(NodeInvocationContext context) throws Exception {
        Object raw = context.getIssuer().raw();
        Validate.isTrue(raw instanceof CommandSender, "Actor not command sender");
        CommandSender sender = (CommandSender) raw;
        PhoenixCrates legacy = PhoenixCrates.getLegacyInstance();
        legacy.requestReload(sender);
    }

}
