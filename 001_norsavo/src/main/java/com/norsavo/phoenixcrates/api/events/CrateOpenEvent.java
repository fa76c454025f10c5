/*
 * Bukkit event that carries the crate and the player of a crate opening, and it cannot be
 * cancelled. A single static handler list is returned by both getHandlers and getHandlerList, as
 * Bukkit's event registration requires.
 */
package com.norsavo.phoenixcrates.api.events;

import com.norsavo.phoenixcrates.api.crate.Crate;
import com.norsavo.phoenixcrates.api.crate.CrateType;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class CrateOpenEvent extends Event {

    private static final HandlerList handlers = new HandlerList();
    protected final Crate crate;
    protected final Player player;

    public CrateOpenEvent(Crate crate, Player player) {
        this.crate = crate;
        this.player = player;
    }

    /**
     * Read from the crate on each call rather than stored.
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
}
