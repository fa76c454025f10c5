/*
 * Cancellable Bukkit event that carries the crate and the player before a crate opens. The crate
 * and player are final, but the cancelled flag is mutable and starts false, so listeners can call
 * setCancelled(true) and the firing code can read it back.
 */
package com.norsavo.phoenixcrates.api.events;

import com.norsavo.phoenixcrates.api.crate.Crate;
import com.norsavo.phoenixcrates.api.crate.CrateType;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class PreCrateOpenEvent extends Event implements Cancellable {

    private static final HandlerList handlers = new HandlerList();
    protected final Crate crate;
    protected final Player player;
    /**
     * Starts false, and the last listener to set it decides the value that isCancelled returns.
     */
    protected boolean cancelled;

    public PreCrateOpenEvent(Crate crate, Player player) {
        this.crate = crate;
        this.player = player;
    }

    /**
     * Delegates to the crate's getType on each call.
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
