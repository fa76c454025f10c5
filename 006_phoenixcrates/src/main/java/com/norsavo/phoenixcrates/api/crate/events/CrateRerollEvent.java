/*
 * Bukkit event reporting a reroll for one player. It holds the crate instance and the reward as
 * fields fixed at construction. It is not cancellable and has only getters, so listeners can read
 * these values but not replace them.
 */
package com.norsavo.phoenixcrates.api.crate.events;

import com.norsavo.phoenixcrates.api.crate.CrateInstance;
import com.norsavo.phoenixcrates.api.reward.BaseReward;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class CrateRerollEvent extends Event {
    private static final HandlerList handlers = new HandlerList();
    protected final CrateInstance crate;
    protected final BaseReward reward;

    protected final Player player;


    public CrateRerollEvent(CrateInstance crate, BaseReward reward, Player player) {
        this.crate = crate;
        this.reward = reward;
        this.player = player;
    }

    /**
     * Returns the same static list as getHandlerList, since Bukkit expects both to give one shared
     * list per event class.
     */
    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }

    public CrateInstance getCrate() {
        return crate;
    }

    public BaseReward getReward() {
        return reward;
    }

    public Player getPlayer() {
        return player;
    }
}
