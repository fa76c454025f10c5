/*
 * Bukkit event listing the items to deliver to a player from a given source. Listeners can trim,
 * replace or clear the list. The constructor and setRemainingItems both pass input through
 * normalize, so the list holds clones of non-null stacks with a positive amount. getRemainingItems
 * exposes the live list for direct edits that skip this filtering. getRemainingItemsSnapshot
 * returns a copy that cannot be changed.
 */
package com.norsavo.phoenixcrates.api.events.items;

import com.norsavo.phoenixcrates.api.player.PlayerData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;

public class ItemDeliveryEvent extends Event {
    private static final HandlerList HANDLER_LIST = new HandlerList();
    private final PlayerData playerData;
    private final Player player;
    private final ItemDeliverySource source;
    private final List<ItemStack> remainingItems;

    public ItemDeliveryEvent(@NotNull PlayerData playerData, Player player, ItemDeliverySource source, Collection<ItemStack> items) {
        // Only playerData is null-checked; a null one throws NullPointerException. Player and
        // source may be null.
        this.playerData = Objects.requireNonNull(playerData, "playerData");
        this.player = player;
        this.source = source;
        // Wrapped in a new ArrayList because normalize may return the immutable empty list, which
        // would throw on a later add.
        this.remainingItems = new ArrayList<>(normalize(items));
    }

    @NotNull
    public PlayerData getPlayerData() {
        return playerData;
    }

    public Player getPlayer() {
        return player;
    }

    public ItemDeliverySource getSource() {
        return source;
    }

    public List<ItemStack> getRemainingItems() {
        return remainingItems;
    }

    public List<ItemStack> getRemainingItemsSnapshot() {
        // Copies the list first, so later edits to the live list do not show through this view.
        // The ItemStack objects inside are shared.
        return Collections.unmodifiableList(new ArrayList<>(remainingItems));
    }

    public void setRemainingItems(Collection<ItemStack> items) {
        // Clears first, so the new items replace the old ones rather than being appended; a null
        // or empty input leaves the list empty.
        this.remainingItems.clear();
        this.remainingItems.addAll(normalize(items));
    }

    public void consumeAll() {
        this.remainingItems.clear();
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLER_LIST;
    }

    public static HandlerList getHandlerList() {
        return HANDLER_LIST;
    }

    private static List<ItemStack> normalize(Collection<ItemStack> items) {
        if (items == null || items.isEmpty()) {
            return Collections.emptyList();
        }

        List<ItemStack> out = new ArrayList<>();
        for (ItemStack item : items) {
            // Example: for [null, 3 stone, 0 dirt] only a clone of the 3 stone is kept. Cloning
            // means edits to the event's stacks leave the caller's stacks alone.
            if (item == null || item.getType() == null || item.getAmount() <= 0) {
                continue;
            }
            out.add(item.clone());
        }
        return out;
    }
}
