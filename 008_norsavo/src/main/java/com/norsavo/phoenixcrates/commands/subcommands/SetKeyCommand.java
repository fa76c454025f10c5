/*
 * Sets a player's virtual key balance for one key to an exact amount, saves the player's data at
 * once and reports the outcome. Keys that are not virtual are rejected before any player lookup.
 * When the player argument resolves to an online Player, that player is also told they received
 * keys. Otherwise the data is found by the typed name and only the issuer is told. Both paths
 * report a failed save through Translations.error instead of the success message.
 */
package com.norsavo.phoenixcrates.commands.subcommands;

import com.norsavo.phoenixcrates.Crates;
import com.norsavo.phoenixcrates.api.sdk.exceptions.CommandContextException;
import com.norsavo.phoenixcrates.api.sdk.internal.Actor;
import com.norsavo.phoenixcrates.api.sdk.locales.translatable.Translatable;
import com.norsavo.phoenixcrates.internal.Translations;
import com.norsavo.phoenixcrates.managers.keys.Key;
import com.norsavo.phoenixcrates.managers.players.PlayerData;
import com.norsavo.phoenixcrates.sdk.core.commands.contexts.NodeInvocationContext;

import org.bukkit.entity.Player;

public class SetKeyCommand extends CrateCommandExecutable {

    @Override
    public void onExecute(NodeInvocationContext context) {
        final Actor issuer = context.getIssuer();
        final Key key = context.getComputedParameter("key", Key.class);
        
        // Checked first so a non-virtual key fails with a literal message before any player data
        // is loaded.
        if (!key.isVirtual())
            throw new CommandContextException(Translatable.literal("§cThis command is only available for crates with virtual keys."));

        final String playerInput = context.getParameterInput("player");
        // A null result means no online Player was resolved; that case is handled by name in the
        // branch below.
        final Player player = context.getComputedParameter("player", Player.class);
        final Integer amount = context.getComputedParameter("amount", Integer.class);

        if (player == null) {
            processPlayerData(issuer, playerInput, data -> {
                data.setVirtualKeys(key.getIdentifier(), amount);
                // saveNow returns a future, and the confirmation waits on it, so the issuer only
                // sees success once the write has finished.
                Crates.getPlayersManager().saveNow(data).whenComplete((ignored, exception) -> {
                    if (exception != null) {
                        com.norsavo.phoenixcrates.internal.Translations.error(issuer, exception);
                        return;
                    }

                    com.norsavo.phoenixcrates.internal.Translations.send(
                            issuer,
                            com.norsavo.phoenixcrates.internal.Translations.t("key-set", "%amount%", amount, "%player%", playerInput)
                    );
                });
            });
            return;
        }

        processPlayerData(issuer, player, data -> {
            data.setVirtualKeys(key.getIdentifier(), amount);
            Crates.getPlayersManager().saveNow(data).whenComplete((ignored, exception) -> {
                if (exception != null) {
                    com.norsavo.phoenixcrates.internal.Translations.error(issuer, exception);
                    return;
                }

                // Only the first translated line is sent to the target, with the key's display
                // name formatted for that player.
                com.norsavo.phoenixcrates.internal.Translations.send(
                        player,
                        com.norsavo.phoenixcrates.internal.Translations.t(
                                "virtual-key-received",
                                "%display_name%",
                                key.getFormattedDisplayName(player),
                                "%amount%",
                                amount
                        )[0]
                );
                // The issuer's confirmation names the player by getName here, not by the typed
                // input used in the offline branch.
                com.norsavo.phoenixcrates.internal.Translations.send(
                        issuer,
                        com.norsavo.phoenixcrates.internal.Translations.t("key-set", "%amount%", amount, "%player%", player.getName())
                );
            });
        });
    }
}
