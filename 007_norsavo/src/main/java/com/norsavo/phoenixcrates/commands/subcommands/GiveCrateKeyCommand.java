/*
 * Gives crate keys to one or more players, using the resolved key, players and amount parameters.
 * Virtual keys are added to each player's stored count through processPlayerData. When the players
 * parameter did not resolve, the raw name input is used instead. Physical keys need resolved
 * online players and are handed out as item stacks. Recipients and the issuer get translated
 * messages.
 */
package com.norsavo.phoenixcrates.commands.subcommands;

import com.norsavo.phoenixcrates.internal.Translations;
import com.norsavo.phoenixcrates.lib.common.utils.utility.InventoryUtil;
import com.norsavo.phoenixcrates.managers.keys.Key;
import com.norsavo.phoenixcrates.api.sdk.exceptions.CommandContextException;
import com.norsavo.phoenixcrates.api.sdk.internal.Actor;
import com.norsavo.phoenixcrates.api.sdk.locales.translatable.Translatable;
import com.norsavo.phoenixcrates.sdk.core.commands.contexts.NodeInvocationContext;
import com.norsavo.phoenixcrates.sdk.platforms.server.commands.objects.Players;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class GiveCrateKeyCommand extends CrateCommandExecutable {

    @Override
    public void onExecute(NodeInvocationContext context) {
        Actor issuer = context.getIssuer();
        Key key = context.getComputedParameter("key", Key.class);
        String playersInput = context.getParameterInput("players");
        Players players = context.getComputedParameter("players", Players.class);
        Integer amount = context.getComputedParameter("amount", Integer.class);

        boolean virtualKeyMode = key.isVirtual();

        if (virtualKeyMode) {
            // A null players value means the input did not resolve to online players, so the raw
            // input string is passed on and only the issuer is told.
            if (players == null) {
                processPlayerData(issuer, playersInput, (data) -> {
                    // The amount is added to the existing count, so 4 keys plus 3 gives 7.
                    data.setVirtualKeys(key.getIdentifier(), (data.getVirtualKeys(key.getIdentifier())) + amount);
                    Translations.send(issuer, Translations.t("key-given", "%amount%", amount, "%players%", playersInput));
                });
            }else {
                // An empty resolved selection stops the command with an error before anything is
                // given.
                if (players.isEmpty()) {
                    throw new CommandContextException(Translatable.literal("&cNo players online!"));
                }
                for (Player player : players) {
                    processPlayerData(issuer, player, (playerData) -> {
                        playerData.setVirtualKeys(key.getIdentifier(), playerData.getVirtualKeys(key.getIdentifier()) + amount);
                        Translations.send(player, Translations.t("virtual-key-received", "%display_name%", key.getFormattedDisplayName(player), "%amount%", amount)[0]);
                        Translations.send(issuer, Translations.t("key-given", "%amount%", amount, "%players%", player.getName()));
                    });
                }
            }
        }else {
            // Physical keys need an online inventory, so an unresolved target is rejected as
            // offline.
            if (players == null) {
                throw new CommandContextException(Translatable.key("player-offline", "%name%", playersInput));
            }
            if (players.isEmpty()) {
                throw new CommandContextException(Translatable.literal("&cNo players online!"));
            }
            for (Player player : players) {
                // A new stack is built per player, so each recipient gets its own item carrying
                // the full amount.
                ItemStack keyItemStack = key.createItemStack();
                keyItemStack.setAmount(amount);

                Translations.send(player, Translations.t("key-received", "%display_name%", key.getFormattedDisplayName(player), "%amount%", amount)[0]);

                // When no slot is free, the stack is dropped at the player's location instead of
                // being added, and the player is told the inventory is full.
                if (InventoryUtil.hasAvaliableSlot(player)) {
                    player.getInventory().addItem(keyItemStack);
                }else {
                    player.getWorld().dropItem(player.getLocation(), keyItemStack);
                    Translations.send(player, Translatable.key("editor.errors.inventory-full"));
                }
            }

            // With more than one recipient, the issuer's message uses the lowercased everyone
            // label; otherwise it uses the single player's name.
            String p = players.size() > 1 ? Translations.r("labels.everyone").toLowerCase() : players.get(0).getName();
            Translations.send(issuer, Translatable.key("key-given", "%amount%", amount, "%player%", p));
        }
    }
}
