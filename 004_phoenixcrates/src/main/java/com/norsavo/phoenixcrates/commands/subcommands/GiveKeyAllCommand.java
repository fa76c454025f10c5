/*
 * Gives every online player a set amount of one key, either as virtual keys stored in player data
 * or as key items. For virtual keys it queues one async load, increment and save per player
 * through processPlayerData, and each player is told once their data is updated. For item keys it
 * builds a fresh stack per player and adds it to the inventory, or drops it at the player's
 * location on a sync task when no slot is free. The issuer's confirmation is sent once, after the
 * loop.
 */
package com.norsavo.phoenixcrates.commands.subcommands;

import com.norsavo.phoenixcrates.api.sdk.internal.Actor;
import com.norsavo.phoenixcrates.api.sdk.locales.translatable.Translatable;
import com.norsavo.phoenixcrates.internal.Translations;
import com.norsavo.phoenixcrates.lib.common.utils.utility.InventoryUtil;
import com.norsavo.phoenixcrates.managers.keys.Key;
import com.norsavo.phoenixcrates.sdk.core.commands.contexts.NodeInvocationContext;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class GiveKeyAllCommand extends CrateCommandExecutable {

    @Override
    public void onExecute(NodeInvocationContext context) {
        Actor issuer = context.getIssuer();
        Key key = context.getComputedParameter("key", Key.class);
        Integer amount = context.getComputedParameter("amount", Integer.class);
        boolean virtualKeyMode = key.isVirtual();
        if (virtualKeyMode) {
            Bukkit.getOnlinePlayers().forEach(player ->
                    processPlayerData(issuer, player, playerData -> {
                        // Adds to the current count instead of replacing it: a player holding 3
                        // keys who is given an amount of 2 ends with 5. The parent saves the data
                        // after this consumer runs, if it is dirty.
                        playerData.setVirtualKeys(key.getIdentifier(), playerData.getVirtualKeys(key.getIdentifier()) + amount);
                        Translations.send(player, Translations.t("virtual-key-received",
                                "%display_name%", key.getFormattedDisplayName(player),
                                "%amount%", amount)[0]);
                    }));
            // Sent as soon as the tasks are queued, not after they finish, so the issuer sees it
            // even if a player's update later fails.
            Translations.send(issuer, Translations.t("key-given-all", "%amount%", amount));
        } else {
            Bukkit.getOnlinePlayers().forEach(player -> {
                // A new stack for each player, so no two inventories or dropped items share one
                // ItemStack object.
                ItemStack keyItemStack = key.createItemStack();
                keyItemStack.setAmount(amount);
                // Only the first line of the translated array is sent to the player.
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
            });
            Translations.send(issuer, Translations.t("key-given-all", "%amount%", amount));
        }
    }
}
