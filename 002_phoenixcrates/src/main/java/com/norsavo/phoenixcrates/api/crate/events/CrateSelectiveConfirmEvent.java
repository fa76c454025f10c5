/*
 * Cancellable Bukkit event carrying a crate, a player and the reward they selected. All three are
 * final, and only the cancelled flag has a setter.
 */
package com.norsavo.phoenixcrates.api.crate.events;

import com.norsavo.phoenixcrates.api.crate.CrateInstance;
import com.norsavo.phoenixcrates.api.reward.BaseReward;

import lombok.Getter;
import lombok.Setter;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

@Getter
public class CrateSelectiveConfirmEvent extends Event implements Cancellable {
    private static final HandlerList HANDLERS = new HandlerList();

    private final CrateInstance crate;
    private final Player player;
    private final BaseReward selectedReward;

    /**
     * The constructor never assigns this, so it keeps Java's default of false and each event
     * starts uncancelled.
     */
    @Setter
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
}
