package com.norsavo.phoenixcrates.api.crate.events;

import com.norsavo.phoenixcrates.api.crate.CrateInstance;
import com.norsavo.phoenixcrates.api.crate.CrateType;

import lombok.Getter;
import lombok.Setter;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Fired before a player opens a crate, ahead of every key, cost and cooldown check. Cancelling it
 * stops the opening without a message.
 */
@Getter
public class CratePreOpenEvent extends Event implements Cancellable {

    private static final HandlerList handlers = new HandlerList();

    private final CrateInstance crate;
    private final Player player;

    @Setter
    private boolean cancelled;

    public CratePreOpenEvent(CrateInstance crate, Player player) {
        this.crate = crate;
        this.player = player;
    }

    /**
     * Retrieve the crate type involved in the event.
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
}
