package com.norsavo.phoenixcrates.api.crate.events;

import com.norsavo.phoenixcrates.api.crate.CrateType;

import lombok.Getter;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.EquipmentSlot;

/**
 * Called when a player attempts to place a crate.
 */
public class CratePlaceEvent extends Event implements Cancellable {

    /**
     * Bukkit needs one static HandlerList per event class, returned by both getHandlers and
     * getHandlerList.
     */
    private static final HandlerList handlers = new HandlerList();

    /**
     * The crate type being placed.
     */
    @Getter
    protected final CrateType crate;

    /**
     * The player attempting to place the crate.
     */
    protected final Player player;

    /**
     * The location where the crate would be placed.
     */
    @Getter
    protected final Location location;

    /**
     * The hand used to perform the placement.
     */
    @Getter
    protected final EquipmentSlot hand;

    /**
     * Controls whether the placement should be cancelled.
     */
    protected boolean cancelled;

    /**
     * Creates a new crate placement event.
     *
     * @param crate    The crate type being placed.
     * @param player   The player placing the crate.
     * @param location The target placement location.
     */
    public CratePlaceEvent(CrateType crate, Player player, Location location) {
        // The three-argument form always assumes the main hand.
        this(crate, player, location, EquipmentSlot.HAND);
    }

    /**
     * Creates a new crate placement event.
     *
     * @param crate    The crate type being placed.
     * @param player   The player placing the crate.
     * @param location The target placement location.
     * @param hand     The hand used to perform the placement.
     */
    public CratePlaceEvent(CrateType crate, Player player, Location location, EquipmentSlot hand) {
        this.crate = crate;
        this.player = player;
        this.location = location;
        // A null hand is normalised to HAND, so getHand never returns null.
        this.hand = hand == null ? EquipmentSlot.HAND : hand;
    }


    /**
     * Returns the player attempting to place the crate.
     *
     * @return The player.
     */
    public Player getWhoPlaced() {
        // The player field has no Lombok getter; this method is its only accessor.
        return this.player;
    }


    /**
     * Returns whether this event has been cancelled.
     *
     * @return {@code true} if cancelled, {@code false} otherwise.
     */
    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    /**
     * Cancels or allows the crate placement.
     *
     * @param cancelled {@code true} to cancel placement, {@code false} to allow it.
     */
    @Override
    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    /**
     * Bukkit calls this static method reflectively when listeners register, so it must stay static
     * and return the same list as getHandlers.
     */
    public static HandlerList getHandlerList() {
        return handlers;
    }


}
