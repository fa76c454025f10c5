/*
 * Bukkit event that offers a list of candidate rewards for a crate, player and key. A listener can
 * set selectedReward and the handled flag, which start as null and false. The candidates list is
 * stored as passed, not copied. Its wildcard type accepts a list of any BaseReward subtype.
 */
package com.norsavo.phoenixcrates.api.crate.events;

import com.norsavo.phoenixcrates.api.crate.CrateInstance;
import com.norsavo.phoenixcrates.api.key.Key;
import com.norsavo.phoenixcrates.api.reward.BaseReward;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

@Getter
public class CrateRewardSelectionEvent extends Event {

    private static final HandlerList HANDLERS = new HandlerList();

    private final CrateInstance crate;
    private final Player player;
    private final Key key;
    /**
     * Through this wildcard type nothing but null can be added, though elements can still be read
     * or removed.
     */
    private final List<? extends BaseReward> candidates;

    @Setter
    private BaseReward selectedReward;

    @Setter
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
}
