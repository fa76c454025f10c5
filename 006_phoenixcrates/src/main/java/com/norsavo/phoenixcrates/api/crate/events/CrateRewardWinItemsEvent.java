/*
 * Bukkit event pairing a crate instance, a reward and a player with a list of item stacks. Crate,
 * reward and player are fixed. The item list can be read, edited in place through getWinItems, or
 * replaced whole through setWinItems.
 */
package com.norsavo.phoenixcrates.api.crate.events;

import com.norsavo.phoenixcrates.api.crate.CrateInstance;
import com.norsavo.phoenixcrates.api.reward.BaseReward;

import java.util.List;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.ItemStack;

public class CrateRewardWinItemsEvent extends Event {
    private static final HandlerList handlers = new HandlerList();
    protected final CrateInstance crate;
    protected final BaseReward reward;

    protected final Player player;

    /**
     * Not final, and getWinItems hands out the stored list itself. Any change a listener makes is
     * therefore seen by any code that reads the list after the event is called.
     */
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

    public CrateInstance getCrate() {
        return crate;
    }

    public BaseReward getReward() {
        return reward;
    }

    public Player getPlayer() {
        return player;
    }

    public List<ItemStack> getWinItems() {
        return winItems;
    }

    public void setWinItems(List<ItemStack> winItems) {
        this.winItems = winItems;
    }
}
