/*
 * A cancellable event for a player swapping the items of the main hand and the off hand. The
 * player and both items are fixed when the event is built, so a handler can only cancel the swap.
 */
package com.norsavo.phoenixcrates.lib.common.nms.interfaces.events;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.ItemStack;

/**
 * A player swaps the items of the main and the off hand. Raised by the version's ListenerAdapter;
 * only the cancel flag is copied back.
 */
public class LegacyPlayerSwapHandItemsEvent extends Event implements Cancellable {

    /**
     * Shared by all instances and returned by both getHandlers and the static getHandlerList, the
     * lookup Bukkit requires for every event class.
     */
    private static final HandlerList handlers = new HandlerList();

    private final Player player;
    /**
     * The getters return the stacks that were passed in, not copies. There are no setters, so a
     * handler cannot choose different items.
     */
    private final ItemStack mainHandItem;
    private final ItemStack offHandItem;
    /**
     * Starts false, so the swap goes ahead unless a handler cancels it.
     */
    private boolean cancelled;

    public LegacyPlayerSwapHandItemsEvent(Player player, ItemStack mainHandItem, ItemStack offHandItem) {
        this.player = player;
        this.mainHandItem = mainHandItem;
        this.offHandItem = offHandItem;
    }

    public Player getPlayer() {
        return player;
    }

    public ItemStack getMainHandItem() {
        return mainHandItem;
    }

    public ItemStack getOffHandItem() {
        return offHandItem;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancel) {
        this.cancelled = cancel;
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }
}
