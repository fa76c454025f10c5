/*
 * Carries a reward's values as plain fields behind BaseReward, with getters generated by Lombok.
 * Most fields are final; only the alternative flag and the two max-win amounts can change after
 * construction, through Lombok setters. The explicit isAllowWinMessage and getWeight return the
 * stored fields for the interface methods.
 */
package com.norsavo.phoenixcrates.managers.reward;

import com.norsavo.phoenixcrates.api.internal.Item;
import com.norsavo.phoenixcrates.api.reward.BaseReward;
import com.norsavo.phoenixcrates.lib.common.utils.utility.BukkitUtil;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * {@link BaseReward} wrapper holding fixed reward values.
 */
@Getter
public class WrappedReward implements BaseReward {

    private final String identifier;
    private final Item displayItem;
    /**
     * The list passed to the constructor is kept as the same reference, not copied, so later
     * changes to it show through this reward.
     */
    private final List<? extends Item> winItems;
    private final List<String> winCommands;
    private final double weight;
    private final boolean broadcast;
    private final boolean sharePlayersOnline;
    private final boolean allowWinMessage;
    private final RewardMessageType rewardMessageType;
    /**
     * Settable, so a caller can mark the wrapped values as an alternative reward after
     * construction.
     */
    @Setter
    private boolean alternative;
    @Setter
    private int maxWinItemAmount;
    @Setter
    private int maxWinCommandAmount;

    /**
     * Passes -1 for both max-win amounts, the same unset value CustomReward uses.
     */
    public WrappedReward(String identifier, Item displayItem, List<? extends Item> winItems, List<String> winCommands, double weight, boolean broadcast, boolean sharePlayersOnline, boolean allowWinMessage, RewardMessageType rewardMessageType, boolean alternative) {
        this(identifier, displayItem, winItems, winCommands, weight, broadcast, sharePlayersOnline, allowWinMessage, rewardMessageType, alternative, -1, -1);
    }

    public WrappedReward(String identifier, Item displayItem, List<? extends Item> winItems, List<String> winCommands, double weight, boolean broadcast, boolean sharePlayersOnline, boolean allowWinMessage, RewardMessageType rewardMessageType, boolean alternative, int maxWinItemAmount, int maxWinCommandAmount) {
        this.identifier = identifier;
        this.displayItem = displayItem;
        this.winItems = winItems;
        this.winCommands = winCommands;
        this.weight = weight;
        this.broadcast = broadcast;
        this.sharePlayersOnline = sharePlayersOnline;
        this.allowWinMessage = allowWinMessage;
        this.rewardMessageType = rewardMessageType;
        this.alternative = alternative;
        this.maxWinItemAmount = maxWinItemAmount;
        this.maxWinCommandAmount = maxWinCommandAmount;
    }

    @Override
    public boolean isAllowWinMessage() {
        return allowWinMessage;
    }

    @Override
    public double getWeight() {
        return weight;
    }

    /**
     * @deprecated Use {@link #getDisplayItem()}, which returns the same item.
     */
    @Deprecated
    public Item getItemStack() {
        return displayItem;
    }

    /**
     * @deprecated Name extracted from the built display item.
     */
    @Deprecated
    public String getDisplayName() {
        // Builds the display item again on every call before reading its name, and needs a
        // non-null displayItem.
        return BukkitUtil.extractName(displayItem.build());
    }

}
