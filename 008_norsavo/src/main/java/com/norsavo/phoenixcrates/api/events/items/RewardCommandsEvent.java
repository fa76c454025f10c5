/*
 * Passes a player, their PlayerData, a display item and a list of commands to registered
 * listeners. Listeners may edit the commands or cancel the event. The display item is cloned on
 * entry and on each read, so no listener can change the stored stack.
 */
package com.norsavo.phoenixcrates.api.events.items;

import com.norsavo.phoenixcrates.api.player.PlayerData;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.ItemStack;

/**
 * Called before a reward's commands are executed for a player.
 */
public class RewardCommandsEvent extends Event implements Cancellable {

    /**
     * A single static HandlerList serves both getHandlers and getHandlerList, as Bukkit's event
     * system expects for each event class.
     */
    private static final HandlerList HANDLER_LIST = new HandlerList();

    private final PlayerData playerData;
    private final Player player;
    private final ItemStack displayItem;
    private final List<String> commands;
    private boolean cancelled;

    /**
     * A null commands list makes the ArrayList copy throw a NullPointerException, while an empty
     * list gives an empty editable list.
     */
    public RewardCommandsEvent(PlayerData playerData, Player player, ItemStack displayItem, List<String> commands) {
        this.playerData = playerData;
        this.player = player;
        // A null item stays null; otherwise later changes to the caller's stack don't reach the
        // event.
        this.displayItem = displayItem == null ? null : displayItem.clone();
        // Mutable copy, exposed through getCommands() for listeners to edit.
        this.commands = new ArrayList<>(commands);
    }

    public PlayerData getPlayerData() {
        return playerData;
    }

    public Player getPlayer() {
        return player;
    }

    public ItemStack getDisplayItem() {
        // Each call returns a fresh clone, so changes to the result don't affect the event.
        return displayItem == null ? null : displayItem.clone();
    }

    public List<String> getCommands() {
        // Returns the live list rather than a copy, so any edit made here changes the commands the
        // event holds.
        return commands;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLER_LIST;
    }

    public static HandlerList getHandlerList() {
        return HANDLER_LIST;
    }
}
