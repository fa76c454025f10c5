/*
 * Holds one crate reward's settings: its display item, the items and commands given on a win, its
 * weight, and its broadcast and message flags. Lombok generates a getter for every field and
 * setters for the annotated ones. The alternative flag, the two max amounts and the per-entry
 * weight lists can therefore change after construction, while the rest stay fixed. Per-entry
 * weights fall back to 100 for any index that has no weight set.
 */
package com.norsavo.phoenixcrates.managers.reward;

import com.norsavo.phoenixcrates.api.internal.Item;
import com.norsavo.phoenixcrates.api.reward.BaseReward;
import com.norsavo.phoenixcrates.internal.RewardsDisplay;
import com.norsavo.phoenixcrates.sdk.platforms.server.internal.RichTextConverter;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

@Getter
public class WrappedReward implements BaseReward {
    private final String identifier;
    private final Item displayItem;
    private final List<? extends Item> winItems;
    private final List<String> winCommands;
    private final double weight;
    private final boolean broadcast;
    private final boolean sharePlayersOnline;
    private final boolean allowWinMessage;
    private final RewardMessageType rewardMessageType;

    @Setter
    private boolean alternative;
    @Setter
    private int maxWinItemAmount;
    @Setter
    private int maxWinCommandAmount;
    @Setter
    private List<Double> winItemWeights = new ArrayList<>();
    @Setter
    private List<Double> winCommandWeights = new ArrayList<>();

    public WrappedReward(String identifier, Item displayItem, List<? extends Item> winItems, List<String> winCommands, double weight, boolean broadcast, boolean sharePlayersOnline, boolean allowWinMessage, RewardMessageType rewardMessageType, boolean alternative) {
        // Delegates to the full constructor with -1 for both max amounts.
        this(identifier, displayItem, winItems, winCommands, weight, broadcast, sharePlayersOnline, allowWinMessage, rewardMessageType, alternative, -1, -1);
    }

    public WrappedReward(String identifier, Item displayItem, List<? extends Item> winItems, List<String> winCommands, double weight, boolean broadcast, boolean sharePlayersOnline, boolean allowWinMessage, RewardMessageType rewardMessageType, boolean alternative, int maxWinItemAmount, int maxWinCommandAmount) {
        this.identifier = identifier;
        this.displayItem = displayItem;
        // The list references are stored as passed, not copied.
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
    public double getWinItemWeight(int index) {
        // With winItemWeights [50.0], index 0 gives 50.0, while index 1 or -1 is out of range and
        // gives 100.
        return index >= 0 && index < winItemWeights.size() ? winItemWeights.get(index) : 100;
    }

    @Override
    public double getWinCommandWeight(int index) {
        // Same fallback as getWinItemWeight, read from winCommandWeights.
        return index >= 0 && index < winCommandWeights.size() ? winCommandWeights.get(index) : 100;
    }

    @Override
    public boolean isAllowWinMessage() {
        return allowWinMessage;
    }

    @Override
    public double getWeight() {
        return weight;
    }

    @Deprecated
    public Item getItemStack() {
        // Returns the same value as the Lombok getter getDisplayItem.
        return this.displayItem;
    }

    @Deprecated
    public String getDisplayName() {
        // Builds the display item, takes its reward name and converts it to legacy text, so
        // displayItem must be non-null.
        return RichTextConverter.toLegacyText(RewardsDisplay.rewardName(displayItem.build()));
    }
}
