/*
 * Grants a key to the players named by the players argument, or to a typed name when that argument
 * yields no Players object. It then confirms to the issuer, naming the single recipient or using
 * the everyone label.
 */
package com.norsavo.phoenixcrates.commands.subcommands;

import com.norsavo.phoenixcrates.api.sdk.exceptions.CommandContextException;
import com.norsavo.phoenixcrates.api.sdk.internal.Actor;
import com.norsavo.phoenixcrates.api.sdk.locales.translatable.Translatable;
import com.norsavo.phoenixcrates.facades.KeyFacade;
import com.norsavo.phoenixcrates.internal.Translations;
import com.norsavo.phoenixcrates.managers.keys.Key;
import com.norsavo.phoenixcrates.sdk.core.commands.contexts.NodeInvocationContext;
import com.norsavo.phoenixcrates.sdk.platforms.server.commands.objects.Players;

import org.bukkit.entity.Player;

public class GiveKeyCommand extends CrateCommandExecutable {

    @Override
    public void onExecute(NodeInvocationContext invocation) {
        Actor issuer = invocation.getIssuer();
        Key key = invocation.getComputedParameter("key", Key.class);
        // The raw text is kept because the computed Players can be null, in which case this input
        // is passed on as a plain name.
        String playersInput = invocation.getParameterInput("players");
        Players players = invocation.getComputedParameter("players", Players.class);
        Integer amount = invocation.getComputedParameter("amount", Integer.class);
        boolean silent = invocation.getComputedParameter("-s", String.class).equalsIgnoreCase("-s");

        // With no Players object, the key is given by name and the offline confirmation is sent,
        // with the typed input filling both %players% and %player%.
        if (players == null) {
            KeyFacade.giveKey(key, playersInput, amount, silent);
            Translations.send(issuer, Translations.t("key-given-offline", "%amount%", amount, "%players%", playersInput, "%player%", playersInput));
            return;
        }

        // An empty but non-null result is rejected with a CommandContextException, which execute
        // rethrows.
        if (players.isEmpty()) {
            throw new CommandContextException(Translatable.literal("&cNo players online!"));
        }

        for (Player player : players) {
            KeyFacade.giveKey(key, player, amount, silent);
        }
        String playersDisplay;
        // Two or more recipients show the lower-cased everyone label, while exactly one shows that
        // player's name.
        if (players.size() > 1) {
            playersDisplay = Translations.t("labels.everyone")[0].toLowerCase();
        } else {
            playersDisplay = players.get(0).getName();
        }
        Translations.send(issuer, Translatable.key("key-given", "%amount%", amount, "%player%", playersDisplay));
    }
}
