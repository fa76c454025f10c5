/*
 * Gives an amount of a crate to one player and confirms to the issuer with the amount and the
 * player's name.
 */
package com.norsavo.phoenixcrates.commands.subcommands;

import com.norsavo.phoenixcrates.api.sdk.exceptions.CommandContextException;
import com.norsavo.phoenixcrates.api.sdk.internal.Actor;
import com.norsavo.phoenixcrates.api.sdk.locales.translatable.Translatable;
import com.norsavo.phoenixcrates.facades.CrateFacade;
import com.norsavo.phoenixcrates.internal.Translations;
import com.norsavo.phoenixcrates.managers.crates.CrateType;
import com.norsavo.phoenixcrates.sdk.core.commands.contexts.NodeInvocationContext;

import org.bukkit.entity.Player;

public class GiveCrateCommand extends CrateCommandExecutable {

    @Override
    public void onExecute(NodeInvocationContext context) {
        Actor issuer = context.getIssuer();
        CrateType crate = context.getComputedParameter("crate", CrateType.class);
        String playerInput = context.getParameterInput("player");
        // The raw input is kept separately so that, if this parameter does not resolve to a
        // Player, the error can show the name exactly as typed.
        Player player = context.getComputedParameter("player", Player.class);
        Integer amount = context.getComputedParameter("amount", Integer.class);
        String silentFlag = context.getComputedParameter("-s", String.class);
        boolean quietDelivery = silentFlag.equalsIgnoreCase("-s");

        // Throwing here stops the command before any crate is given, and the exception carries the
        // translatable message.
        if (player == null) {
            throw new CommandContextException(Translatable.key("player-offline", "%name%", playerInput));
        }

        CrateFacade.giveCrate(crate, player, amount, quietDelivery);

        // The confirmation is sent whatever the quiet flag says; the flag is only passed to
        // giveCrate.
        Translations.send(issuer, Translatable.key("crate-given",
                "%amount%", amount,
                "%player%", player.getName()));
    }

}
