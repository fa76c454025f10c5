/*
 * Opens a crate's preview menu for a player, taken from the optional player argument or, without
 * one, from the issuer itself. Problems with the arguments are thrown as CommandContextException.
 * A PlayerOpenPreviewMenuException from CrateFacade.openPreviewMenu is caught instead, and its
 * message is sent back to the issuer.
 */
package com.norsavo.phoenixcrates.commands.subcommands;

import com.norsavo.phoenixcrates.api.exceptions.PlayerOpenPreviewMenuException;
import com.norsavo.phoenixcrates.facades.CrateFacade;
import com.norsavo.phoenixcrates.internal.Translations;
import com.norsavo.phoenixcrates.managers.crates.CrateType;
import com.norsavo.phoenixcrates.sdk.api.exceptions.CommandContextException;
import com.norsavo.phoenixcrates.sdk.api.internal.Actor;
import com.norsavo.phoenixcrates.sdk.api.locales.translatable.Translatable;
import com.norsavo.phoenixcrates.sdk.core.commands.contexts.NodeInvocationContext;

import org.bukkit.entity.Player;

/**
 * Handles the crate preview subcommand for displaying crate contents.
 * Supports previewing crates for sender or specified players.
 */
public class PreviewCrateCommand extends CrateCommandExecutable {

    @Override
    public void onExecute(NodeInvocationContext context) {
        Actor issuer = context.getIssuer();
        CrateType crate = context.getComputedParameter("crate", CrateType.class);
        Player target;

        // Ensure a valid target is selected
        if (context.containsParameterInput("player")) {
            // If a player name was typed but did not resolve to a Player, this returns null, and
            // the raw input is used as the name in the offline message.
            target = context.getComputedParameter("player", Player.class);
            if (target == null) {
                throw new CommandContextException(Translatable.key("player-offline", "%name%", context.getParameterInput("player")));
            }
        } else {
            if (!issuer.isPlayer()) {
                throw new CommandContextException(Translatable.literal("§cTarget is not specified."));
            }
            // This is reached only after isPlayer() returned true, so the raw issuer object can be
            // cast to Player.
            target = (Player) issuer.raw();
        }

        // Open the preview menu for the target
        try {
            CrateFacade.openPreviewMenu(crate, target);
        } catch (PlayerOpenPreviewMenuException e) {
            Translations.send(issuer, e.getMessage());
        }
    }
}
