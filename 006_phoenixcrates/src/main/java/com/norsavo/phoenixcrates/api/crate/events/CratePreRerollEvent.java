/*
 * Bukkit event carrying one opening session plus two flags that listeners may set: the standard
 * Cancellable flag and a separate handled flag. Both start false and change only through their
 * setters, and this class only stores them.
 */
package com.norsavo.phoenixcrates.api.crate.events;

import com.norsavo.phoenixcrates.api.session.OpeningSession;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class CratePreRerollEvent extends Event implements Cancellable {

    /**
     * Static and shared by every instance; Bukkit reaches it through getHandlerList when listeners
     * are registered for this event.
     */
    private static final HandlerList HANDLERS = new HandlerList();

    private final OpeningSession session;

    private boolean cancelled;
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

    public OpeningSession getSession() {
        return session;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    public boolean isHandled() {
        return handled;
    }

    @Override
    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    public void setHandled(boolean handled) {
        this.handled = handled;
    }
}
