/*
 * Bukkit event that reports a player and the key items taken from them. Both values are fixed at
 * construction, and one static handler list serves the instance and static lookups.
 */
package com.norsavo.phoenixcrates.api.events.items;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.ItemStack;

public class KeyItemsTakenEvent extends Event {

    private static final HandlerList HANDLER_LIST = new HandlerList();

    private final Player player;
    private final List<ItemStack> takenItems;

    public KeyItemsTakenEvent(Player player, List<ItemStack> takenItems) {
        this.player = player;
        // The list is copied before wrapping, so later edits to the caller's list don't show
        // through; a null list throws NullPointerException here.
        this.takenItems = Collections.unmodifiableList(new ArrayList<>(takenItems));
    }

    public Player getPlayer() {
        return player;
    }

    public List<ItemStack> getTakenItems() {
        return takenItems;
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLER_LIST;
    }

    /**
     * Bukkit finds this static method by name when registering listeners for this event.
     */
    public static HandlerList getHandlerList() {
        return HANDLER_LIST;
    }

}
