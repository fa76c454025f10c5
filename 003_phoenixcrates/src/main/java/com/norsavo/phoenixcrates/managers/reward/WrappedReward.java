/*
 * Holds a fixed snapshot of a reward's identifier, display item, win items, commands, chance and
 * broadcast flag. Only the alternative flag can change after construction. Two deprecated
 * accessors expose the display item and its name.
 */
package com.norsavo.phoenixcrates.managers.reward;

import com.norsavo.phoenixcrates.api.internal.Item;
import com.norsavo.phoenixcrates.api.reward.BaseReward;
import com.norsavo.phoenixcrates.lib.common.utils.utility.BukkitUtil;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@AllArgsConstructor
public class WrappedReward implements BaseReward {

    private final String identifier;
    private final Item displayItem;
    private final List<? extends Item> winItems;
    private final List<String> winCommands;
    private final double percentage;
    private final boolean broadcast;
    private boolean alternative;

    @Deprecated
    public Item getItemStack() {
        return this.displayItem;
    }

    @Deprecated
    public String getDisplayName() {
        // The name is taken from a freshly built item of the display item, so each call builds it
        // again.
        return BukkitUtil.extractName(this.displayItem.build());
    }
}
