/*
 * Bukkit event pairing a player and a crate instance with the reward that player selected.
 * Listeners can cancel it through the standard Cancellable flag. All three values are final and
 * have no setters.
 */
package com.norsavo.phoenixcrates.api.crate.events;

import com.norsavo.phoenixcrates.api.crate.CrateInstance;
import com.norsavo.phoenixcrates.api.reward.BaseReward;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class CrateSelectiveConfirmEvent extends Event implements Cancellable {

    private static final HandlerList HANDLERS = new HandlerList();

    private final CrateInstance crate;
    private final Player player;
    private final BaseReward selectedReward;

    /**
     * Not set in the constructor, so it begins as false by Java's field default. setCancelled is
     * the only way it changes.
     */
    private boolean cancelled;

    public CrateSelectiveConfirmEvent(CrateInstance crate, Player player, BaseReward selectedReward) {
        this.crate = crate;
        this.player = player;
        this.selectedReward = selectedReward;
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }

    public CrateInstance getCrate() {
        return crate;
    }

    public Player getPlayer() {
        return player;
    }

    public BaseReward getSelectedReward() {
        return selectedReward;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    /**
     * Only records the flag; acting on it is up to whatever code checks isCancelled after the
     * event is called.
     */
    @Override
    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }
}
