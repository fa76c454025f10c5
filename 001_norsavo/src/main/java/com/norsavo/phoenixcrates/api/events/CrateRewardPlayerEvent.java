/*
 * Bukkit event that pairs a crate, the GenericReward given from it and the player who receives it.
 * All three fields are set once in the constructor, and getHandlers and getHandlerList share one
 * static handler list.
 */
package com.norsavo.phoenixcrates.api.events;

import com.norsavo.phoenixcrates.api.crate.Crate;
import com.norsavo.phoenixcrates.api.crate.GenericReward;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class CrateRewardPlayerEvent extends Event {

    private static final HandlerList handlers = new HandlerList();
    protected final Crate crate;
    /**
     * Typed as GenericReward, so listeners can call isAlternative to tell alternative rewards from
     * normal ones.
     */
    protected final GenericReward reward;
    protected final Player player;

    public CrateRewardPlayerEvent(Crate crate, GenericReward reward, Player player) {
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
