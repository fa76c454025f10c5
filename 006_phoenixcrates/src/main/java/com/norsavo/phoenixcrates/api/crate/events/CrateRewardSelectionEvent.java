/*
 * Bukkit event that offers listeners a list of candidate rewards for a player opening a crate with
 * a key. Listeners report a choice back through two mutable fields. Crate, player, key and
 * candidates are fixed at construction; selectedReward starts as null and handled starts as false.
 */
package com.norsavo.phoenixcrates.api.crate.events;

import com.norsavo.phoenixcrates.api.crate.CrateInstance;
import com.norsavo.phoenixcrates.api.key.Key;
import com.norsavo.phoenixcrates.api.reward.BaseReward;

import java.util.List;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class CrateRewardSelectionEvent extends Event {

    private static final HandlerList HANDLERS = new HandlerList();

    private final CrateInstance crate;
    private final Player player;
    private final Key key;
    /**
     * Stored as the reference passed in, not copied. The wildcard element type lets callers read
     * through getCandidates but blocks adding new elements through it.
     */
    private final List<? extends BaseReward> candidates;

    private BaseReward selectedReward;
    private boolean handled;

    public CrateRewardSelectionEvent(CrateInstance crate, Player player, Key key, List<? extends BaseReward> candidates) {
        this.crate = crate;
        this.player = player;
        this.key = key;
        this.candidates = candidates;
        this.selectedReward = null;
        this.handled = false;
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

    public Key getKey() {
        return key;
    }

    public List<? extends BaseReward> getCandidates() {
        return candidates;
    }

    public BaseReward getSelectedReward() {
        return selectedReward;
    }

    public boolean isHandled() {
        return handled;
    }

    public void setSelectedReward(BaseReward selectedReward) {
        this.selectedReward = selectedReward;
    }

    /**
     * Independent of selectedReward: setting one does not change the other, so a listener that
     * wants to set both must call both setters.
     */
    public void setHandled(boolean handled) {
        this.handled = handled;
    }
}
