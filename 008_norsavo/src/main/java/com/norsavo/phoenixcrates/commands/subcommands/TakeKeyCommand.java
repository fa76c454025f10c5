/*
 * Takes keys from a player in one of two ways, chosen by the key kind. Virtual keys are subtracted
 * from the stored balance, clamped at zero and saved at once, through the online Player or, when
 * offline, the typed name. Physical keys are removed as inventory items on the player's scheduler,
 * which needs the player online, and the issuer is told how many were actually removed. In the
 * online paths, the "-s" flag suppresses the notice to the target player but never the issuer's
 * confirmation.
 */
package com.norsavo.phoenixcrates.commands.subcommands;

import com.norsavo.phoenixcrates.Crates;
import com.norsavo.phoenixcrates.api.sdk.exceptions.CommandContextException;
import com.norsavo.phoenixcrates.api.sdk.internal.Actor;
import com.norsavo.phoenixcrates.api.sdk.locales.translatable.Translatable;
import com.norsavo.phoenixcrates.facades.KeyFacade;
import com.norsavo.phoenixcrates.internal.Translations;
import com.norsavo.phoenixcrates.managers.keys.Key;
import com.norsavo.phoenixcrates.managers.players.PlayerData;
import com.norsavo.phoenixcrates.sdk.core.commands.contexts.NodeInvocationContext;

import org.bukkit.entity.Player;

public class TakeKeyCommand extends CrateCommandExecutable {

    @Override
    public void onExecute(NodeInvocationContext context) {
        final Actor issuer = context.getIssuer();
        final Key key = context.getComputedParameter("key", Key.class);
        final String playerInput = context.getParameterInput("player");
        final Player player = context.getComputedParameter("player", Player.class);
        final Integer amount = context.getComputedParameter("amount", Integer.class);

        // Null, zero and negative amounts are rejected before either mode runs.
        if (amount == null || amount <= 0)
            throw new CommandContextException(Translatable.key("invalid-amount"));

        // Silent only when the computed flag value equals "-s" ignoring case; anything else
        // notifies the target.
        final boolean silent = context.getComputedParameter("-s", String.class).equalsIgnoreCase("-s");
        final boolean virtualKeyMode = key.isVirtual();

        if (virtualKeyMode) {
            // An offline target is handled by the typed name. No message goes to that player, so
            // silent has no effect on this branch.
            if (player == null) {
                processPlayerData(issuer, playerInput, data -> {
                    // Clamped at zero: taking 3 from a balance of 1 stores 0, yet the issuer's
                    // message still reports the requested 3.
                    data.setVirtualKeys(key.getIdentifier(), Math.max(0, data.getVirtualKeys(key.getIdentifier()) - amount));
                    Crates.getPlayersManager().saveNow(data).whenComplete((ignored, exception) -> {
                        if (exception != null) {
                            com.norsavo.phoenixcrates.internal.Translations.error(issuer, exception);
                            return;
                        }

                        com.norsavo.phoenixcrates.internal.Translations.send(
                                issuer,
                                com.norsavo.phoenixcrates.internal.Translations.t("key-taken", "%amount%", amount, "%player%", playerInput)
                        );
                    });
                });
                return;
            }

            processPlayerData(issuer, player, data -> {
                data.setVirtualKeys(key.getIdentifier(), Math.max(0, data.getVirtualKeys(key.getIdentifier()) - amount));
                Crates.getPlayersManager().saveNow(data).whenComplete((ignored, exception) -> {
                    if (exception != null) {
                        com.norsavo.phoenixcrates.internal.Translations.error(issuer, exception);
                        return;
                    }

                    if (!silent) {
                        com.norsavo.phoenixcrates.internal.Translations.send(
                                player,
                                com.norsavo.phoenixcrates.internal.Translations.t("virtual-key-lost", "%display_name%", key.getFormattedDisplayName(player), "%amount%", amount)[0]
                        );
                    }
                    com.norsavo.phoenixcrates.internal.Translations.send(
                            issuer,
                            com.norsavo.phoenixcrates.internal.Translations.t("key-taken", "%amount%", amount, "%player%", playerInput)
                    );
                });
            });
            return;
        }

        // Inventory keys can only be removed from an online Player, so an offline target ends the
        // command with a translated error.
        if (player == null)
            throw new CommandContextException(Translatable.key("player-offline", "%name%", playerInput));

        // The inventory change, save and messages all run inside the task scheduled for this
        // player.
        Crates.getScheduler().runSync(player, () -> {
            // The total comes from the items removeInventoryKeys hands back, so it can be below
            // amount when the player holds fewer keys.
            final int removed = KeyFacade.countItems(KeyFacade.removeInventoryKeys(key, player, amount));

            // Saving is skipped when nothing was removed. If the save fails, the error is reported
            // and neither success message is sent.
            if (removed > 0) {
                try {
                    player.saveData();
                } catch (final RuntimeException exception) {
                    com.norsavo.phoenixcrates.internal.Translations.error(issuer, exception);
                    return;
                }
            }

            // The target only hears of a loss when at least one key was removed; the issuer is
            // told even when the count is 0.
            if (!silent && removed > 0) {
                com.norsavo.phoenixcrates.internal.Translations.send(
                        player,
                        com.norsavo.phoenixcrates.internal.Translations.t("key-lost", "%display_name%", key.getFormattedDisplayName(player), "%amount%", removed)[0]
                );
            }
            com.norsavo.phoenixcrates.internal.Translations.send(
                    issuer,
                    com.norsavo.phoenixcrates.internal.Translations.t("key-taken", "%amount%", removed, "%player%", playerInput)
            );
        });
    }
}
