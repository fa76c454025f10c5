/*
 * Bukkit event reporting the crate, the reward involved and the player for a reroll; it has no
 * cancel flag, so listeners can only observe it.
 */
package com.norsavo.phoenixcrates.internal.others.events;

import com.norsavo.phoenixcrates.internal.others.crate.Crate;
import com.norsavo.phoenixcrates.internal.others.crate.GenericReward;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class CrateRerollEvent extends Event {

    /**
     * One static list for the whole class, returned by both getHandlers and getHandlerList as
     * Bukkit requires.
     */
    private static final HandlerList handlers = new HandlerList();
    protected final Crate crate;
    protected final GenericReward reward;
    protected final Player player;

    public CrateRerollEvent(Crate crate, GenericReward reward, Player player) {
        this.crate = crate;
        this.reward = reward;
        this.player = player;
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

    public GenericReward getReward() {
        return reward;
    }

    public Player getPlayer() {
        return player;
    }

}
