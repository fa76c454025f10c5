/*
 * Holds one crate reward as fixed values: an identifier, the item shown for it, the items and
 * command strings handed out on a win, a weighting percentage and a broadcast flag. All of these
 * are set once in the constructor and returned unchanged through the GenericReward getters. Only
 * the alternative flag can change afterwards, through setAlternative. The lists are stored by
 * reference, so later changes the caller makes to them show through the getters.
 */
package com.norsavo.phoenixcrates.managers.crates.type.reward;

import com.norsavo.phoenixcrates.api.crate.GenericReward;
import com.norsavo.phoenixcrates.lib.common.utils.utility.BukkitUtil;

import java.util.List;

import org.bukkit.inventory.ItemStack;

public class WrappedReward implements GenericReward {
    private final String identifier;
    private final ItemStack displayItem;
    private final List<ItemStack> winItems;
    private final List<String> winCommands;
    private final double percentage;
    private final boolean broadcast;
    private boolean alternative;

    @Deprecated
    public ItemStack getItemStack() {
        return displayItem;
    }

    @Deprecated
    public String getDisplayName() {
        // Derives the name from the display item through BukkitUtil instead of keeping a separate
        // name field.
        return BukkitUtil.extractName(displayItem);
    }

    public void setAlternative(boolean alternative) {
        this.alternative = alternative;
    }

    @Override
    public String getIdentifier() {
        return identifier;
    }

    @Override
    public ItemStack getDisplayItem() {
        return displayItem;
    }

    @Override
    public List<ItemStack> getWinItems() {
        return winItems;
    }

    @Override
    public List<String> getWinCommands() {
        return winCommands;
    }

    @Override
    public double getPercentage() {
        return percentage;
    }

    @Override
    public boolean isBroadcast() {
        return broadcast;
    }

    @Override
    public boolean isAlternative() {
        return alternative;
    }

    public WrappedReward(String identifier, ItemStack displayItem, List<ItemStack> winItems, List<String> winCommands, double percentage, boolean broadcast, boolean alternative) {
        this.identifier = identifier;
        this.displayItem = displayItem;
        this.winItems = winItems;
        this.winCommands = winCommands;
        this.percentage = percentage;
        this.broadcast = broadcast;
        this.alternative = alternative;
    }
}
