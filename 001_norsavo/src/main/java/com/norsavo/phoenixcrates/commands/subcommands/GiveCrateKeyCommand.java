/*
 * Gives crate keys to one or more players in one of two modes, chosen by the crate's key. Virtual
 * keys increase a per-crate counter in player data that is loaded and saved on async tasks, and
 * they can reach an offline player by name. Physical keys are item stacks that go into the
 * inventory, or drop at the player's location when no slot is free. Physical mode rejects offline
 * targets.
 */
package com.norsavo.phoenixcrates.commands.subcommands;

import com.norsavo.phoenixcrates.internal.Translations;
import com.norsavo.phoenixcrates.lib.common.utils.inventory.ItemBuilder;
import com.norsavo.phoenixcrates.lib.common.utils.utility.InventoryUtil;
import com.norsavo.phoenixcrates.managers.crates.CrateType;
import com.norsavo.phoenixcrates.sdk.api.exceptions.CommandContextException;
import com.norsavo.phoenixcrates.sdk.api.internal.Actor;
import com.norsavo.phoenixcrates.sdk.api.locales.translatable.Translatable;
import com.norsavo.phoenixcrates.sdk.core.commands.contexts.NodeInvocationContext;
import com.norsavo.phoenixcrates.sdk.platforms.server.commands.objects.Players;

import org.bukkit.entity.Player;

public class GiveCrateKeyCommand extends CrateCommandExecutable {
    @Override
    public void onExecute(NodeInvocationContext context) {
        Actor issuer = context.getIssuer();
        CrateType crate = context.getComputedParameter("crate", CrateType.class);
        // The raw input is kept because a null computed "players" is treated as an offline name,
        // and the virtual path needs that name for the database lookup.
        String playerInput = context.getParameterInput("players");
        Players players = context.getComputedParameter("players", Players.class);
        Integer amount = context.getComputedParameter("amount", Integer.class);

        boolean virtualKeyMode = crate.getKey().isVirtual();
        if(virtualKeyMode) {

            if(players == null) {
                // Offline player, fetch from db
                processPlayerData(issuer, playerInput, (playerData) -> {
                    // Read, add and store on the loaded data: for example, 3 stored keys plus an
                    // amount of 2 stores 5. processPlayerData then saves only if the data reports
                    // dirty.
                    playerData.setVirtualKeys(crate.getIdentifier(), playerData.getVirtualKeys(crate.getIdentifier()) + amount);
                    Translations.send(issuer, Translations.t("crate-key-given", "%amount%", amount, "%players%", playerInput));
                });
                return;
            }

            // A resolved but empty player set is rejected instead of finishing silently.
            if(players.isEmpty()) {
                throw new CommandContextException(Translatable.literal("&cNo players online!"));
            }

            for (Player player : players) {
                // Each player gets a separate async task, so the issuer's confirmations arrive one
                // per player and in no guaranteed order.
                processPlayerData(issuer, player, (playerData) -> {
                    playerData.setVirtualKeys(crate.getIdentifier(), playerData.getVirtualKeys(crate.getIdentifier()) + amount);
                    Translations.send(player, Translations.t("crate-virtual-key-received", "%display_name%", crate.getFormattedDisplayName(player), "%amount%", amount)[0]);
                    Translations.send(issuer, Translations.t("crate-key-given", "%amount%", amount, "%players%", player.getName()));
                });
            }
        } else {
            if(players == null) {
                // Physical keys are items that need an online inventory, so an unresolved name
                // fails here instead of going to the database.
                throw new CommandContextException(Translatable.key("player-offline", "%name%", playerInput));
            }

            if(players.isEmpty()) {
                throw new CommandContextException(Translatable.literal("&cNo players online!"));
            }

            for (Player player : players) {
                // Uses a fresh builder per player, copied from the crate's key item, with the
                // stack size set to amount.
                ItemBuilder itemBuilder = ItemBuilder.of(crate.getKeyItemStack());
                itemBuilder.setAmount(amount);

                Translations.send(player, Translations.t("crate-key-received", "%display_name%", crate.getFormattedDisplayName(player), "%amount%", amount)[0]);
                // Only one free slot is checked; when none exists, the whole stack is dropped at
                // the player's location and the player is told the inventory is full.
                if (InventoryUtil.hasAvaliableSlot(player)) {
                    player.getInventory().addItem(itemBuilder.build());
                } else {
                    player.getWorld().dropItem(player.getLocation(), itemBuilder.build());
                    Translations.send(player, Translatable.key("editor.errors.inventory-full"));
                }
            }

            // More than one recipient is reported as the lowercased "everyone" label, otherwise as
            // that player's name; get(0) cannot fail because the empty case threw above.
            String playerName = players.size() > 1 ? Translations.r("labels.everyone").toLowerCase() : players.get(0).getName();
            Translations.send(issuer, Translatable.key("crate-key-given", "%amount%", amount, "%player%", playerName));
        }
    }
}
