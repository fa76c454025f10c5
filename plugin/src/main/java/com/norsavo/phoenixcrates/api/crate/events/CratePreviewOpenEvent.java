package com.norsavo.phoenixcrates.api.crate.events;

import com.norsavo.phoenixcrates.api.crate.CrateType;

import lombok.Getter;
import lombok.Setter;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Fired when a player is about to see a crate's rewards preview menu, after the menu was found.
 * Cancelling it keeps the menu closed.
 */
@Getter
public class CratePreviewOpenEvent extends Event implements Cancellable {

    private static final HandlerList handlers = new HandlerList();

    private final CrateType type;
    /**
     * Name of the menu file the preview uses.
     */
    private final String menuName;
    private final Player player;

    @Setter
    private boolean cancelled;

    public CratePreviewOpenEvent(CrateType type, String menuName, Player player) {
        this.type = type;
        this.menuName = menuName;
        this.player = player;
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }
}
