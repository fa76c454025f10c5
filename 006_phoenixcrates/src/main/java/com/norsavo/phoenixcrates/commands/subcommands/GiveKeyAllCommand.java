/*
 * Grants the chosen key and amount to each online player, passes the silent flag through to
 * KeyFacade.giveKey, and then may confirm to the issuer.
 */
package com.norsavo.phoenixcrates.commands.subcommands;

import com.norsavo.phoenixcrates.api.sdk.internal.Actor;
import com.norsavo.phoenixcrates.api.sdk.locales.translatable.Translatable;
import com.norsavo.phoenixcrates.facades.KeyFacade;
import com.norsavo.phoenixcrates.internal.Translations;
import com.norsavo.phoenixcrates.managers.keys.Key;
import com.norsavo.phoenixcrates.sdk.core.commands.contexts.NodeInvocationContext;

import org.bukkit.Bukkit;

public class GiveKeyAllCommand extends CrateCommandExecutable {

    @Override
    public void onExecute(NodeInvocationContext invocation) {
        Actor issuer = invocation.getIssuer();
        Key key = invocation.getComputedParameter("key", Key.class);
        Integer amount = invocation.getComputedParameter("amount", Integer.class);
        // Silent only when the optional flag equals -s ignoring case; its empty default yields
        // false.
        boolean silent = invocation.getComputedParameter("-s", String.class).equalsIgnoreCase("-s");

        Bukkit.getOnlinePlayers().forEach(player -> KeyFacade.giveKey(key, player, amount, silent));
        // The confirmation is sent only when more than one player is online, and it names the
        // lower-cased first line of labels.everyone in place of a player.
        if (Bukkit.getOnlinePlayers().size() > 1) {
            String playersDisplay = Translations.t("labels.everyone")[0].toLowerCase();
            Translations.send(issuer, Translatable.key("key-given", "%amount%", amount, "%player%", playersDisplay));
        }
    }
}
