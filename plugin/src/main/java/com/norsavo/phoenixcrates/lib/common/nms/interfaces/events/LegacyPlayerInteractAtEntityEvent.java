/*
 * A cancellable event for a player right-clicking a point on an entity. The player, entity,
 * clicked point and hand are fixed when the event is built. The cancel flag is the only mutable
 * state.
 */
package com.norsavo.phoenixcrates.lib.common.nms.interfaces.events;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.util.Vector;

/**
 * A player right-clicks a point on an entity. Raised by the version's ListenerAdapter; only the
 * cancel flag is copied back.
 */
public class LegacyPlayerInteractAtEntityEvent extends Event implements Cancellable {

    /**
     * Shared by all instances and returned by both getHandlers and the static getHandlerList,
     * which Bukkit needs to register handlers for this event type.
     */
    private static final HandlerList handlers = new HandlerList();

    private final Player player;
    private final Entity rightClicked;
    /**
     * The getter returns this same Vector, not a copy. A handler that changes it therefore changes
     * the point that later handlers see.
     */
    private final Vector clickedPosition;
    /**
     * Which hand made the click; passed through as given.
     */
    private final EquipmentSlot hand;
    /**
     * Starts false; setCancelled is the only way to change it.
     */
    private boolean cancelled;

    public LegacyPlayerInteractAtEntityEvent(Player player, Entity rightClicked, Vector clickedPosition, EquipmentSlot hand) {
        this.player = player;
        this.rightClicked = rightClicked;
        this.clickedPosition = clickedPosition;
        this.hand = hand;
    }

    public Player getPlayer() {
        return player;
    }

    public Entity getRightClicked() {
        return rightClicked;
    }

    public Vector getClickedPosition() {
        return clickedPosition;
    }

    public EquipmentSlot getHand() {
        return hand;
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
