/*
 * Bukkit event carrying a crate, a reward and a player. Only the reward has a setter, so a
 * listener may swap in another reward while the crate and player stay fixed.
 */
package com.norsavo.phoenixcrates.api.crate.events;

import com.norsavo.phoenixcrates.api.crate.CrateInstance;
import com.norsavo.phoenixcrates.api.reward.BaseReward;

import lombok.Getter;
import lombok.Setter;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

@Getter
public class CrateRewardPlayerEvent extends Event {
    /**
     * A static list shared by all instances and returned by both handler accessors.
     */
    private static final HandlerList handlers = new HandlerList();

    protected final CrateInstance crate;
    @Setter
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
}
