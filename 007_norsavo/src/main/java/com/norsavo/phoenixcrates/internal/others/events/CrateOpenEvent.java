/*
 * Bukkit event carrying the crate and player for a crate opening; listeners can cancel it through
 * the Cancellable flag, which starts false until a listener sets it.
 */
package com.norsavo.phoenixcrates.internal.others.events;

import com.norsavo.phoenixcrates.internal.others.crate.Crate;
import com.norsavo.phoenixcrates.internal.others.crate.CrateType;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class CrateOpenEvent extends Event implements Cancellable {

    /**
     * Shared by every instance, because Bukkit requires the static getHandlerList to return the
     * same list as getHandlers so listeners registered for this class receive each fired event.
     */
    private static final HandlerList handlers = new HandlerList();
    protected final Crate crate;
    protected final Player player;
    protected boolean cancelled;

    public CrateOpenEvent(Crate crate, Player player) {
        this.crate = crate;
        this.player = player;
    }

    /**
     * Asks the crate on each call rather than storing the type, so it reflects whatever the crate
     * returns at that moment.
     */
    public CrateType getType() {
        return crate.getType();
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }
    public static HandlerList getHandlerList() {
        return handlers;
    }

    public Crate getCrate() {
        return crate;
    }

    public Player getPlayer() {
        return player;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }
}
