/*
 * Delivers a won reward to a player and converts rewards into WrappedReward instances. Delivery
 * first clones the non-null win items, replaces %player% in their lore, and puts them in the
 * inventory, dropping whatever does not fit at the player's feet. It then runs each win command
 * with %player% and other placeholders filled in, either as the player or as the console.
 */
package com.norsavo.phoenixcrates.managers.crates.session;

import com.norsavo.phoenixcrates.internal.Placeholders;
import com.norsavo.phoenixcrates.internal.Translations;
import com.norsavo.phoenixcrates.internal.others.crate.GenericReward;
import com.norsavo.phoenixcrates.managers.crates.milestones.MilestoneReward;
import com.norsavo.phoenixcrates.managers.crates.type.reward.CrateReward;
import com.norsavo.phoenixcrates.managers.crates.type.reward.WrappedReward;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class CrateRewardFacade {
    public static void giveReward(GenericReward reward, Player player) {
        // create a copy of the winnerItems
        if (!reward.getWinItems().isEmpty()) {
            // Works on clones so the placeholder edits below never change the reward's stored
            // items; null entries are skipped.
            List<ItemStack> items = reward.getWinItems().stream()
                    .filter(Objects::nonNull)
                    .map(ItemStack::clone)
                    .collect(Collectors.toList());

            // placeholder reward items
            for (ItemStack item : items) {
                setLorePlaceholders(player, item);
            }

            // addItem returns the stacks that did not fit, keyed by their index in the array
            // passed in.
            Map<Integer, ItemStack> left = player.getInventory().addItem(items.toArray(new ItemStack[0]));
            if (!left.isEmpty()) {
                // A single message is sent however many stacks are left over.
                player.sendMessage(Translations.t("editor.errors.inventory-full"));
            }

            for(Map.Entry<Integer, ItemStack> entry : left.entrySet()) {
                // Each leftover stack is dropped at the player's current location, so no item is
                // lost when the inventory is full.
                player.getWorld().dropItem(player.getLocation(), entry.getValue().clone());
            }
        }

        // placeholder winCommands
        for (String rawCommand : reward.getWinCommands()) {
            // For player "Alex", "give %player% diamond" becomes "give Alex diamond" and runs as
            // the console; "*spawn" runs "spawn" as Alex.
            String command = rawCommand.replace("%player%", player.getName());

            // The prefix is tested on the raw string, and substring(1) removes the '*' before
            // dispatching.
            if (rawCommand.startsWith("*")) {
                // Player chosen command
                Bukkit.dispatchCommand(player, Placeholders.setPlaceholders(command.substring(1), player));
            } else {
                Bukkit.dispatchCommand(Bukkit.getConsoleSender(), Placeholders.setPlaceholders(command, player));
            }
        }
    }

    /**
     * Edits the given (already cloned) item in place; items lacking meta or lore are left
     * unchanged.
     */
    private static void setLorePlaceholders(Player player, ItemStack item) {
        if (item.hasItemMeta() && item.getItemMeta().hasLore()) {
            ItemMeta meta = item.getItemMeta();
            List<String> lore = meta.getLore();
            for (int i = 0; i < lore.size(); i++) {
                lore.set(i, lore.get(i).replace("%player%", player.getName()));
            }

            meta.setLore(lore);
            item.setItemMeta(meta);
        }
    }

    /**
     * Requires a present display item: get() throws NoSuchElementException when the Optional is
     * empty.
     */
    public static WrappedReward wrap(CrateReward reward) {
        return new WrappedReward(
                reward.getIdentifier(),
                reward.getDisplayItem().get(),
                reward.getWinItems(),
                reward.getWinCommands(),
                reward.getPercentage(),
                reward.isBroadcast(),
                false
        );
    }

    /**
     * Uses a fixed chance of 100.0, the same value MilestoneReward.getPercentage returns; an AIR
     * or null display item makes get() throw.
     */
    public static WrappedReward wrap(MilestoneReward reward) {
        return new WrappedReward(
                reward.getIdentifier(),
                reward.getDisplayItem().get(),
                reward.getWinItems(),
                reward.getWinCommands(),
                100.0,
                reward.isBroadcast(),
                false
        );
    }
}
