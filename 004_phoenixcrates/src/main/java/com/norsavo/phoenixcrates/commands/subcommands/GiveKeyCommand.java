/*
 * Gives a key to the players named by the players parameter, with a separate path for virtual keys
 * and for item keys. For a virtual key, a players value that did not resolve is treated as one
 * name and passed to the name-based processPlayerData, which can reach an offline player; each
 * resolved player gets an async load, increment and save. For an item key, an unresolved value is
 * rejected as offline, and each resolved player gets a fresh stack in their inventory, or dropped
 * beside them when it is full. An empty resolved set is rejected on both paths.
 */
package com.norsavo.phoenixcrates.commands.subcommands;

import com.norsavo.phoenixcrates.api.sdk.exceptions.CommandContextException;
import com.norsavo.phoenixcrates.api.sdk.internal.Actor;
import com.norsavo.phoenixcrates.api.sdk.locales.translatable.Translatable;
import com.norsavo.phoenixcrates.internal.Translations;
import com.norsavo.phoenixcrates.lib.common.utils.utility.InventoryUtil;
import com.norsavo.phoenixcrates.managers.keys.Key;
import com.norsavo.phoenixcrates.sdk.core.commands.contexts.NodeInvocationContext;
import com.norsavo.phoenixcrates.sdk.platforms.server.commands.objects.Players;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class GiveKeyCommand extends CrateCommandExecutable {

    @Override
    public void onExecute(NodeInvocationContext context) {
        Actor issuer = context.getIssuer();
        Key key = context.getComputedParameter("key", Key.class);
        // The raw text is kept because it is the only handle left when the computed Players value
        // is null.
        String playersInput = context.getParameterInput("players");
        Players players = context.getComputedParameter("players", Players.class);
        Integer amount = context.getComputedParameter("amount", Integer.class);
        boolean virtualKeyMode = key.isVirtual();
        if (virtualKeyMode) {
            if (players == null) {
                // Not online: resolve the player by name (may load from the database)
                processPlayerData(issuer, playersInput, (data) -> {
                    // Adds amount to the stored count. processPlayerData saves the data if it is
                    // dirty, and the default failure handler reports an unknown name to the
                    // issuer.
                    data.setVirtualKeys(key.getIdentifier(), data.getVirtualKeys(key.getIdentifier()) + amount);
                });
                // Sent at once, before the async lookup finishes, so the issuer may see this
                // confirmation followed by a not-found message.
                Translations.send(issuer, Translations.t("key-given",
                        "%amount%", amount,
                        "%players%", playersInput,
                        "%player%", playersInput));
                return;
            }
            if (players.isEmpty()) {
                throw new CommandContextException(Translatable.literal("&cNo players online!"));
            }
            for (Player player : players) {
                processPlayerData(issuer, player, playerData -> {
                    playerData.setVirtualKeys(key.getIdentifier(), playerData.getVirtualKeys(key.getIdentifier()) + amount);
                    Translations.send(player, Translations.t("virtual-key-received",
                            "%display_name%", key.getFormattedDisplayName(player),
                            "%amount%", amount)[0]);
                });
                // Sent inside the loop, so giving to three players sends three confirmations, each
                // naming one player.
                Translations.send(issuer, Translations.t("key-given",
                        "%amount%", amount,
                        "%players%", player.getName(),
                        "%player%", playersInput));
            }
        } else {
            if (players == null) {
                throw new CommandContextException(Translatable.key("player-offline", "%name%", playersInput));
            }
            if (players.isEmpty()) {
                throw new CommandContextException(Translatable.literal("&cNo players online!"));
            }
            for (Player player : players) {
                ItemStack keyItemStack = key.createItemStack();
                keyItemStack.setAmount(amount);
                Translations.send(player, Translations.t("key-received",
                        "%display_name%", key.getFormattedDisplayName(player),
                        "%amount%", amount)[0]);
                if (InventoryUtil.hasAvaliableSlot(player)) {
                    player.getInventory().addItem(keyItemStack);
                } else {
                    // Inventory full: drop the key at the player's feet on the main thread
                    Translations.getPlugin()
                            .getScheduler()
                            .runSync(player.getLocation(), () -> {
                                player.getWorld().dropItem(player.getLocation(), keyItemStack);
                                Translations.send(player, Translatable.key("editor.errors.inventory-full"));
                            });
                }
            }
            // With more than one recipient the label is the lowercased "labels.everyone" text;
            // with exactly one it is that player's name, so "*" with a single player online gives
            // that player's name. An empty set never reaches this line because it threw above.
            String playerLabel = players.size() > 1 ? Translations.r("labels.everyone").toLowerCase() : players.get(0).getName();
            Translations.send(issuer, Translatable.key("key-given",
                    "%amount%", amount,
                    "%player%", playerLabel));
        }
    }
}
