package com.norsavo.phoenixcrates.lib.common.modelengine.interfaces.event;

import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Fired by the version adapter while ModelEngine loads its models; FINAL once they can be used.
 */
public class MegModelRegistrationEvent extends Event {

    public enum Phase {
        LOADING,
        FINAL
    }

    private static final HandlerList handlers = new HandlerList();
    private final Phase phase;

    public MegModelRegistrationEvent(Phase phase) {
        this.phase = phase;
    }

    public Phase getPhase() {
        return phase;
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }
}
