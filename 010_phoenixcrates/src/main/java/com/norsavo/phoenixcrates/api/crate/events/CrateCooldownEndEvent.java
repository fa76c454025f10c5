package com.norsavo.phoenixcrates.api.crate.events;

import com.norsavo.phoenixcrates.api.crate.CrateInstance;
import com.norsavo.phoenixcrates.api.crate.CrateType;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Called when a player's opening cooldown for a crate ends — either it expired or it was reset.
 */
@Getter
@RequiredArgsConstructor
public class CrateCooldownEndEvent extends Event {

    /**
     * Bukkit needs one static HandlerList per event class, returned by both getHandlers and the
     * static getHandlerList.
     */
    private static final HandlerList handlers = new HandlerList();

    /**
     * Why the cooldown ended.
     */
    public enum Reason {
        /**
         * The cooldown time elapsed.
         */
        EXPIRED,
        /**
         * The cooldown was reset early.
         */
        RESET
    }

    /**
     * Lombok builds the constructor from these final fields in declaration order: crate, player,
     * reason.
     */
    private final CrateInstance crate;
    private final Player player;
    private final Reason reason;

    /**
     * The type of the crate whose cooldown ended.
     *
     * @return the crate type
     */
    public CrateType getType() {
        // Read from the crate instance, so it fails if the event was built with a null crate.
        return crate.getType();
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    /**
     * @return the HandlerList
     */
    public static HandlerList getHandlerList() {
        return handlers;
    }

}
