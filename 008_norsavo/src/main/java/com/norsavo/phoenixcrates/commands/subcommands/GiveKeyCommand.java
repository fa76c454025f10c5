/*
 * Gives keys of one type to a player, online or offline, with an optional silent flag. Online
 * targets are served directly through KeyFacade, and the issuer is told at once. An offline target
 * is served only when the key is virtual, the claim addon is enabled, or the plugin is in safe
 * mode. In that case the outcome is reported through success and error callbacks.
 */
package com.norsavo.phoenixcrates.commands.subcommands;

import com.norsavo.phoenixcrates.Crates;
import com.norsavo.phoenixcrates.api.sdk.exceptions.CommandContextException;
import com.norsavo.phoenixcrates.api.sdk.internal.Actor;
import com.norsavo.phoenixcrates.api.sdk.locales.translatable.Translatable;
import com.norsavo.phoenixcrates.facades.KeyFacade;
import com.norsavo.phoenixcrates.internal.Addons;
import com.norsavo.phoenixcrates.internal.Translations;
import com.norsavo.phoenixcrates.managers.keys.Key;
import com.norsavo.phoenixcrates.registries.InformationRegistry;
import com.norsavo.phoenixcrates.sdk.core.commands.contexts.NodeInvocationContext;

import org.bukkit.entity.Player;

public class GiveKeyCommand extends CrateCommandExecutable {

    @Override
    public void onExecute(NodeInvocationContext context) {
        Actor actor = context.getIssuer();
        Key key = context.getComputedParameter("key", Key.class);
        String playerName = context.getParameterInput("player");
        Player player = context.getComputedParameter("player", Player.class);
        Integer amount = context.getComputedParameter("amount", Integer.class);
        if (amount == null || amount <= 0) throw new CommandContextException(Translatable.key("invalid-amount"));
        // The silent flag counts as set only when the parameter's value equals "-s", in any case.
        boolean silently = context.getComputedParameter("-s", String.class).equalsIgnoreCase("-s");

        if (player == null) {
            // For an offline name the give goes ahead only when one of these three conditions
            // holds; otherwise the player-offline error is thrown.
            if (key.isVirtual() || InformationRegistry.isEnabled(Addons.CLAIM) || Crates.getPlugin().isSafeMode()) {
                KeyFacade.giveKey(key, playerName, amount, silently, () -> {
                    Translations.send(actor, Translations.t("key-given-offline",
                            "%amount%", amount, "%players%", playerName, "%player%", playerName));
                }, error -> {
                    // Every failure is reported to the issuer as player-not-found. Only errors
                    // that are not a CommandContextException are also logged, with the key and the
                    // name.
                    Translations.send(actor, Translations.t("player-not-found", "%name%", playerName));
                    if (!(error instanceof CommandContextException)) {
                        Crates.getLogger().error("An error occurred while giving key '" + key.getIdentifier()
                                + "' to offline player '" + playerName + "'", error);
                    }
                });
            } else {
                throw new CommandContextException(Translatable.key("player-offline", "%name%", playerName));
            }
        } else {
            // This is a direct call for an online player, so the confirmation below is sent
            // straight after it, not from a callback.
            KeyFacade.giveKey(key, player, amount, silently);
            Translations.send(actor, Translatable.key("key-given", "%amount%", amount, "%player%", player.getName()));
        }
    }

}
