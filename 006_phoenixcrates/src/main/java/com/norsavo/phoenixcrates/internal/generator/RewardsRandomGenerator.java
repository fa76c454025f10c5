/*
 * Picks the rewards for one random crate opening. generateRewards fills one slot per winnable
 * reward of the crate type by calling generateReward for each slot. Each call first checks the
 * type's guaranteed rewards against how many crates of this type the player has opened. If none
 * matches, it makes a weighted random draw over the rewards the crate offers that player. The
 * crate and the opening context are fixed at construction and only read afterwards.
 */
package com.norsavo.phoenixcrates.internal.generator;

import com.google.common.collect.Iterables;
import com.norsavo.phoenixcrates.Crates;
import com.norsavo.phoenixcrates.api.reward.BaseReward;
import com.norsavo.phoenixcrates.api.reward.GuaranteedRewardType;
import com.norsavo.phoenixcrates.api.reward.RewardsGenerator;
import com.norsavo.phoenixcrates.api.session.OpeningContext;
import com.norsavo.phoenixcrates.facades.RewardFacade;
import com.norsavo.phoenixcrates.managers.crates.Crate;
import com.norsavo.phoenixcrates.managers.crates.CrateType;
import com.norsavo.phoenixcrates.managers.players.PlayerData;
import com.norsavo.phoenixcrates.managers.reward.CustomReward;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class RewardsRandomGenerator implements RewardsGenerator {

    /**
     *  context of the opening the rewards are generated for.
     */
    private final OpeningContext.RandomOpeningContext data;

    /**
     *  the crate that is going to generate rewards.
     */
    private final Crate crate;

    public RewardsRandomGenerator(Crate crate, OpeningContext.RandomOpeningContext data) {
        this.crate = crate;
        this.data = data;
    }

    @Override
    public List<? extends BaseReward> generateRewards() {
        List<BaseReward> rewards = new ArrayList<>();
        // Runs once per slot up to the type's max win count, so a count of zero or less yields an
        // empty list. Each slot is drawn on its own, so the same reward can appear more than once.
        for (int i = 0; i < crate.getType().getMaxWinRewards(); i++) {
            rewards.add(generateReward());
        }
        return rewards;
    }

    private BaseReward generateReward() {
        CrateType type = crate.getType();
        if (type.getGuaranteedRewardType() != GuaranteedRewardType.DISABLED) {
            // The opened count comes from the cached player data for this crate type and is read
            // again for every slot.
            PlayerData record = Crates.getPlayersManager().getCachedDataNow(data.getPlayer());
            int openedAmounts = record.getOpenedCratesAmount(type.getIdentifier());

            // Registered rewards are checked in order and the first match wins, so a later reward
            // matching the same count is never reached.
            for (CustomReward reward : type.getRegisteredRewards()) {
                // Rewards without a positive threshold take no part in guarantees, which also
                // keeps the REPETITIVE modulo from dividing by zero.
                if (reward.getGuaranteedWin() <= 0) {
                    continue;
                }

                // Take a threshold of 10. SEQUENTIAL matches only when the count is exactly 10.
                // REPETITIVE matches at 0, 10, 20 and so on, since 0 % 10 is also 0.
                switch (type.getGuaranteedRewardType()) {
                    case SEQUENTIAL:
                        if (reward.getGuaranteedWin() == openedAmounts) {
                            // reward should be generated deterministically at this point.
                            return RewardFacade.wrap(reward);
                        }
                        break;
                    case REPETITIVE:
                        if (openedAmounts % reward.getGuaranteedWin() == 0) {
                            // reward should be generated deterministically at this point.
                            return RewardFacade.wrap(reward);
                        }
                        break;
                    default: break;
                }
            }
        }


        // Available rewards are resolved per player. An empty result stops the opening with an
        // exception rather than returning null.
        var items = crate.getAvailableRewards(data.getPlayer());
        if (items.isEmpty()) {
            throw new IllegalArgumentException("Attempt to generate a reward but there are no items!");
        }

        // items mapped with their own chances.
        var itemChances = items.stream().collect(Collectors.toMap(itemForChance -> itemForChance, BaseReward::getWeight));

        // fallback when no entry is picked by the weighted roll.
        BaseReward theWorst = Iterables.getLast(itemChances.keySet());

        // The roll is uniform in [0, sum) and walks the cumulative weights in map iteration order.
        // With weights 1 and 3 the sum is 4: a roll of 2.5 passes the first entry (stack 1) and
        // lands on the second (stack 4). The toMap call above throws IllegalStateException if two
        // rewards are equal as keys.
        double sum = itemChances.values().stream().mapToDouble(d -> d).sum();
        double rand = Math.random() * sum;

        double stackNow = 0D;

        for (var itemChanceEntry : itemChances.entrySet()) {
            stackNow += itemChanceEntry.getValue();
            if (rand <= stackNow) {
                return itemChanceEntry.getKey();
            }
        }

        return theWorst;

    }

}
