/*
 * Carries a fixed snapshot of a reward's identifier, display item, win items, commands, percentage
 * and broadcast flag. Only the alternative flag can change, through the Lombok setter, since
 * Lombok generates none for final fields. The item and lists are returned as given, without
 * copying.
 */
package com.norsavo.phoenixcrates.managers.crates.type.reward;

import com.norsavo.phoenixcrates.internal.others.crate.GenericReward;
import com.norsavo.phoenixcrates.lib.common.utils.utility.BukkitUtil;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Setter;
import org.bukkit.inventory.ItemStack;

@AllArgsConstructor
@Setter
public class WrappedReward implements GenericReward {

    private final String identifier;
    private final ItemStack displayItem;
    private final List<ItemStack> winItems;
    private final List<String> winCommands;
    private final double percentage;
    private final boolean broadcast;
    private boolean alternative;

    /**
     * Returns the same object as getDisplayItem.
     */
    @Deprecated
    public ItemStack getItemStack() {
        return displayItem;
    }

    @Deprecated
    public String getDisplayName() {
        // Works out the name from the display item on each call, with no separate stored name.
        return BukkitUtil.extractName(displayItem);
    }

    @Override
    public String getIdentifier() {
        return this.identifier;
    }

    @Override
    public ItemStack getDisplayItem() {
        return this.displayItem;
    }

    @Override
    public List<ItemStack> getWinItems() {
        return this.winItems;
    }

    @Override
    public List<String> getWinCommands() {
        return this.winCommands;
    }

    @Override
    public double getPercentage() {
        return this.percentage;
    }

    @Override
    public boolean isBroadcast() {
        return this.broadcast;
    }

    @Override
    public boolean isAlternative() {
        return this.alternative;
    }

}
