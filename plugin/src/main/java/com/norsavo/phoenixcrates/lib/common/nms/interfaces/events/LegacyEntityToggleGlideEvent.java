/*
 * A cancellable event for an entity that starts or stops gliding. The entity and the gliding flag
 * are fixed when the event is built, and a handler can change only the cancel flag.
 */
package com.norsavo.phoenixcrates.lib.common.nms.interfaces.events;

import org.bukkit.entity.Entity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * An entity starts or stops gliding. Raised by the version's ListenerAdapter; only the cancel flag
 * is copied back.
 */
public class LegacyEntityToggleGlideEvent extends Event implements Cancellable {

    /**
     * Shared by all instances. Bukkit reaches it through the static getHandlerList, so both
     * getters must return this same list.
     */
    private static final HandlerList handlers = new HandlerList();

    private final Entity entity;
    private final boolean gliding;
    /**
     * Starts false, so the event stays uncancelled until a handler sets it.
     */
    private boolean cancelled;

    public LegacyEntityToggleGlideEvent(Entity entity, boolean gliding) {
        this.entity = entity;
        this.gliding = gliding;
    }

    public Entity getEntity() {
        return entity;
    }

    public boolean isGliding() {
        return gliding;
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
