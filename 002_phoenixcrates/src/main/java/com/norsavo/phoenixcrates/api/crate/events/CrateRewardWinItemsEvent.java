/*
 * Bukkit event holding a crate, a reward and a player plus a list of ItemStacks. The winItems list
 * is the only field with a setter, so listeners can replace the whole list.
 */
package com.norsavo.phoenixcrates.api.crate.events;

import com.norsavo.phoenixcrates.api.crate.CrateInstance;
import com.norsavo.phoenixcrates.api.reward.BaseReward;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.ItemStack;

@Getter
public class CrateRewardWinItemsEvent extends Event {
    private static final HandlerList handlers = new HandlerList();

    protected final CrateInstance crate;
    protected final BaseReward reward;
    protected final Player player;
    /**
     * Kept by reference from the constructor or setter, so a listener can also edit the list in
     * place. A null list is not rejected.
     */
    @Setter
    protected List<ItemStack> winItems;

    public CrateRewardWinItemsEvent(CrateInstance crate, BaseReward reward, Player player, List<ItemStack> winItems) {
        this.crate = crate;
        this.reward = reward;
        this.player = player;
        this.winItems = winItems;
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }
}
