/*
 * Bukkit event that wraps an OpeningSession and carries two flags listeners can set, cancelled and
 * handled, both false at construction.
 */
package com.norsavo.phoenixcrates.api.crate.events;

import com.norsavo.phoenixcrates.api.session.OpeningSession;

import lombok.Getter;
import lombok.Setter;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

@Getter
public class CratePreRerollEvent extends Event implements Cancellable {

    /**
     * A single static list shared by every instance; Bukkit needs getHandlers and the static
     * getHandlerList to return the same list.
     */
    private static final HandlerList HANDLERS = new HandlerList();
    private final OpeningSession session;

    @Setter
    private boolean cancelled;

    @Setter
    private boolean handled;

    public CratePreRerollEvent(OpeningSession session) {
        this.session = session;
        this.cancelled = false;
        this.handled = false;
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }

}
