/*
 * Opens a crate type's preview menu either for a named online player or for the player who ran the
 * command, and relays preview failures to the issuer as a message instead of letting them escape.
 */
package com.norsavo.phoenixcrates.commands.subcommands;

import com.norsavo.phoenixcrates.api.crate.exceptions.CratePreviewException;
import com.norsavo.phoenixcrates.api.sdk.exceptions.CommandContextException;
import com.norsavo.phoenixcrates.api.sdk.internal.Actor;
import com.norsavo.phoenixcrates.api.sdk.locales.translatable.Translatable;
import com.norsavo.phoenixcrates.commands.validations.CrateValidations;
import com.norsavo.phoenixcrates.facades.CrateFacade;
import com.norsavo.phoenixcrates.internal.Translations;
import com.norsavo.phoenixcrates.managers.crates.CrateType;
import com.norsavo.phoenixcrates.sdk.core.commands.contexts.NodeInvocationContext;

import org.bukkit.entity.Player;

/**
 * Opens a crate's preview menu for a player.
 */
public class PreviewCrateCommand extends CrateCommandExecutable {

    @Override
    public void onExecute(NodeInvocationContext context) {
        Actor issuer = context.getIssuer();
        CrateType crate = context.getComputedParameter("crate", CrateType.class);

        // The optional `<player>` picks the viewer; without it the sender must be a player.
        Player target;
        // When a player name was typed but does not resolve to a Player, the command fails with
        // player-offline quoting the raw input rather than falling back to the sender.
        if (context.containsParameterInput("player")) {
            target = context.getComputedParameter("player", Player.class);
            if (target == null) {
                throw new CommandContextException(Translatable.key("player-offline",
                        "%name%", context.getParameterInput("player")));
            }
        } else {
            // With no player argument the viewer is the sender itself: the raw object behind the
            // issuer is cast to Player after requirePlayerSender has run on the context.
            CrateValidations.requirePlayerSender(context);
            target = (Player) issuer.raw();
        }

        // A CratePreviewException is caught and its message sent to the issuer, so a refused
        // preview is reported rather than ending the command with an error.
        try {
            CrateFacade.openPreviewMenu(crate, target);
        } catch (CratePreviewException e) {
            Translations.send(issuer, e.getMessage());
        }
    }
}
