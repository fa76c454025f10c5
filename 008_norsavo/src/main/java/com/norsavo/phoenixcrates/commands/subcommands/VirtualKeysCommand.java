/*
 * Opens the virtual keys menu for a player who runs the command. Non-player issuers are turned
 * away, and so is any call made when no virtual_keys menu configuration is present.
 */
package com.norsavo.phoenixcrates.commands.subcommands;

import com.norsavo.phoenixcrates.api.sdk.exceptions.CommandContextException;
import com.norsavo.phoenixcrates.api.sdk.internal.Actor;
import com.norsavo.phoenixcrates.api.sdk.locales.translatable.Translatable;
import com.norsavo.phoenixcrates.menus.MenuFactory;
import com.norsavo.phoenixcrates.menus.keys.VirtualKeysMenu;
import com.norsavo.phoenixcrates.sdk.core.commands.contexts.NodeInvocationContext;

import org.bukkit.entity.Player;

public class VirtualKeysCommand extends CrateCommandExecutable {

    @Override
    public void onExecute(NodeInvocationContext context) throws Exception {
        Actor issuer = context.getIssuer();
        // The check has to come before the cast on the next line, because raw() from a console
        // issuer is not a Player.
        if (!issuer.isPlayer()) throw new CommandContextException(Translatable.key("only-ingame-players"));
        Player player = (Player) issuer.raw();
        VirtualKeysMenu.VirtualKeysMenuConfiguration configuration = (VirtualKeysMenu.VirtualKeysMenuConfiguration) MenuFactory.getInstance().getConfigurationOrNull("virtual_keys");
        // getConfigurationOrNull gives null when nothing is loaded under virtual_keys, and that
        // case is reported as an unavailable menu.
        if (configuration == null)
            throw new CommandContextException(Translatable.key("virtual-keys-menu-unavailable"));

        // Each run builds a new menu from the shared configuration rather than reusing an earlier
        // instance.
        VirtualKeysMenu menu = new VirtualKeysMenu(configuration);
        menu.open(player);
    }
}
