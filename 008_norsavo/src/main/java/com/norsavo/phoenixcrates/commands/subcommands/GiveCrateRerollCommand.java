/*
 * Adds rerolls for one crate type to a player's stored count, by a positive amount. An online
 * target goes through an asynchronous fetch of its player data, and both the player and the issuer
 * are told. An offline target is resolved only by the typed name and updated through
 * processPlayerData, and only the issuer is told.
 */
package com.norsavo.phoenixcrates.commands.subcommands;

import com.norsavo.phoenixcrates.Crates;
import com.norsavo.phoenixcrates.api.sdk.exceptions.CommandContextException;
import com.norsavo.phoenixcrates.api.sdk.internal.Actor;
import com.norsavo.phoenixcrates.api.sdk.locales.translatable.Translatable;
import com.norsavo.phoenixcrates.internal.Translations;
import com.norsavo.phoenixcrates.managers.crates.CrateType;
import com.norsavo.phoenixcrates.sdk.core.commands.contexts.NodeInvocationContext;

import org.bukkit.entity.Player;

public class GiveCrateRerollCommand extends CrateCommandExecutable {

    @Override
    public void onExecute(NodeInvocationContext context) {
        Actor actor = context.getIssuer();
        CrateType crate = context.getComputedParameter("crate", CrateType.class);
        String playerName = context.getParameterInput("player");
        Player player = context.getComputedParameter("player", Player.class);
        Integer amount = context.getComputedParameter("amount", Integer.class);

        // Null, zero and negative amounts are rejected before any data is touched, so an amount of
        // -3 can never lower a count.
        if (amount == null || amount <= 0) throw new CommandContextException(Translatable.key("invalid-amount"));

        // A null computed player means the name did not resolve to an online player, so the raw
        // typed input is used for the offline path.
        if (player == null) {
            processPlayerData(actor, playerName, playerData -> {
                // This is a read-modify-write: with 2 rerolls stored and an amount of 3, the count
                // becomes 5.
                playerData.setCrateRerolls(crate.getIdentifier(), playerData.getCrateRerolls(crate.getIdentifier()) + amount);
                Translations.send(actor, "§aThe reroll(s) were successfully given.");
            });
        } else {
            giveReRollsToPlayer(actor, crate, player, amount);
        }
    }

    private void giveReRollsToPlayer(Actor sender, CrateType crateType, Player player, int amount) {
        // The callback runs when the fetch completes. On error no count is changed and only the
        // sender sees the message.
        Crates.getPlayersManager().fetchPlayerDataAsync(player).whenComplete((playerData, error) -> {
            if (error != null) {
                Translations.send(sender, "§cAn error occurred: " + error.getMessage());
                return;
            }
            playerData.setCrateRerolls(crateType.getIdentifier(), playerData.getCrateRerolls(crateType.getIdentifier()) + amount);
            Translations.send(player, Translations.t("crate-rerolls-received", "%display_name%", crateType.getFormattedDisplayName(player), "%amount%", amount));
            Translations.send(sender, "§aThe rerolls were successfully given to " + player.getName() + ".");
        });
    }

}
