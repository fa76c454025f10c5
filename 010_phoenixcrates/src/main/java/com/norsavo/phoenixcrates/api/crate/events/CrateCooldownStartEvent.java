package com.norsavo.phoenixcrates.api.crate.events;

import com.norsavo.phoenixcrates.api.crate.CrateInstance;
import com.norsavo.phoenixcrates.api.crate.CrateType;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Called when a player's opening cooldown for a crate starts.
 */
@Getter
@RequiredArgsConstructor
public class CrateCooldownStartEvent extends Event {

    /**
     * Shared by every instance of this event; Bukkit finds it through the static getHandlerList.
     */
    private static final HandlerList handlers = new HandlerList();

    private final CrateInstance crate;
    private final Player player;
    /**
     * Lombok's constructor takes the arguments in this field order: crate, player, expiresAt.
     */
    private final long expiresAt;

    /**
     * The type of the crate whose cooldown started.
     *
     * @return the crate type
     */
    public CrateType getType() {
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
