/*
 * Bukkit event carrying a crate instance, a player and a reward. Only the reward can be replaced,
 * through setReward; crate and player stay fixed for the life of the event.
 */
package com.norsavo.phoenixcrates.api.crate.events;

import com.norsavo.phoenixcrates.api.crate.CrateInstance;
import com.norsavo.phoenixcrates.api.reward.BaseReward;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class CrateRewardPlayerEvent extends Event {
    private static final HandlerList handlers = new HandlerList();
    protected final CrateInstance crate;

    /**
     * Not final, so setReward can swap it. getReward returns whatever value was set last, which is
     * null if a listener passed null.
     */
    protected BaseReward reward;

    protected final Player player;


    public CrateRewardPlayerEvent(CrateInstance crate, BaseReward reward, Player player) {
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

    public void setReward(BaseReward reward) {
        this.reward = reward;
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
