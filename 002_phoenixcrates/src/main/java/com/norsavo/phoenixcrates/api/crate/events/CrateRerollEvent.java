/*
 * Bukkit event holding a crate instance, a reward and a player. Lombok generates getters only, so
 * listeners can read these values but not replace them.
 */
package com.norsavo.phoenixcrates.api.crate.events;

import com.norsavo.phoenixcrates.api.crate.CrateInstance;
import com.norsavo.phoenixcrates.api.reward.BaseReward;

import lombok.Getter;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

@Getter
public class CrateRerollEvent extends Event {
    /**
     * Both handler accessors return this one static list, which is what Bukkit listener
     * registration expects.
     */
    private static final HandlerList handlers = new HandlerList();

    protected final CrateInstance crate;
    protected final BaseReward reward;
    protected final Player player;

    public CrateRerollEvent(CrateInstance crate, BaseReward reward, Player player) {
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
