/*
 * Draws rewards for one player opening a crate by repeating an independent draw getMaxWinRewards
 * times, so the same reward can appear more than once. Each draw first checks the crate type's
 * active milestone mode against the player's opened count for that type and returns any matching
 * milestone reward. Otherwise it picks from the crate's available rewards by percentage weight.
 */
package com.norsavo.phoenixcrates.internal;

import com.google.common.collect.Iterables;
import com.norsavo.phoenixcrates.lib.common.utils.utility.HashUtil;
import com.norsavo.phoenixcrates.lib.common.utils.utility.MathUtil;
import com.norsavo.phoenixcrates.managers.crates.Crate;
import com.norsavo.phoenixcrates.managers.crates.CrateType;
import com.norsavo.phoenixcrates.managers.crates.milestones.CrateMilestone;
import com.norsavo.phoenixcrates.managers.crates.milestones.MilestoneType;
import com.norsavo.phoenixcrates.managers.crates.session.CrateRewardFacade;
import com.norsavo.phoenixcrates.managers.crates.type.reward.WrappedReward;
import com.norsavo.phoenixcrates.managers.players.PlayerData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.bukkit.entity.Player;

public class RewardsGenerator {

    private final Crate crate;
    private final Player player;

    public RewardsGenerator(Crate crate, Player player) {
        this.crate = crate;
        this.player = player;
    }

    public List<WrappedReward> generateRewards() {
        List<WrappedReward> rewards = new ArrayList<>();
        for (int i = 0; i < crate.getType().getMaxWinRewards(); i++)
            rewards.add(generateReward());
        return rewards;
    }

    private WrappedReward generateReward() {
        CrateType type = crate.getType();

        // Try giving out a milestone reward
        if (type.getCurrentMilestone() != MilestoneType.NOTSET) {
            List<CrateMilestone> milestones = type.getMilestones().get(type.getCurrentMilestone());
            if (milestones != null) {
                // Sorts the list held by the crate type in place. SEQUENTIAL sorts ascending, and
                // REPETITIVE sorts descending so that the largest dividing milestone wins.
                if (type.getCurrentMilestone() == MilestoneType.SEQUENTIAL)
                    milestones.sort(Comparator.comparingInt(CrateMilestone::getMilestone));
                else if (type.getCurrentMilestone() == MilestoneType.REPETITIVE) {
                    milestones.sort(Comparator.comparingInt(CrateMilestone::getMilestone));
                    Collections.reverse(milestones);
                }

                PlayerData record = crate.getPlugin().getPlayersManager().fetchPlayerDataSync(player);

                int openedAmounts = record.getOpenedCratesAmount(type.getIdentifier());
                for (CrateMilestone milestone : milestones) {
                    switch (type.getCurrentMilestone()) {
                        case SEQUENTIAL:
                            if (milestone.getMilestone() == openedAmounts)
                                return CrateRewardFacade.wrap(milestone.getReward());
                            break;
                        case REPETITIVE:
                            // With milestones 10 and 5, 20 opened returns the 10 reward and 15
                            // opened returns the 5 reward. An opened count of 0 matches the first
                            // milestone, and a milestone of 0 throws ArithmeticException.
                            if (openedAmounts % milestone.getMilestone() == 0)
                                return CrateRewardFacade.wrap(milestone.getReward());
                            break;
                        default:
                            break;
                    }
                }
            }
        }

        List<WrappedReward> items = crate.getAvailableRewards(player);

        // An empty reward list cannot be weighted, so the method throws before the map is built.
        if (items.size() == 0)
            throw new IllegalArgumentException("Attempt to generate a reward but there are no items!");

        LinkedHashMap<WrappedReward, Double> ordened = HashUtil.sortByValue((HashMap<WrappedReward, Double>) items.stream().collect(
                Collectors.toMap(i -> i, WrappedReward::getPercentage))
        );

        // Percentages are scaled by 100 into integer weights, so 10.0 and 30.0 give 1000 and 3000
        // and max is 4000.
        int max = (int) ordened.values().stream().mapToDouble(f -> f * 100).sum();
        int random = MathUtil.random(0, max);

        int acc = 0;
        // Walks the entries in the order HashUtil.sortByValue produced and returns the first whose
        // running total reaches the roll. With the weights above, a roll of 500 hits the first
        // entry and a roll of 2500 hits the second.
        for (Map.Entry<WrappedReward, Double> entry : ordened.entrySet()) {
            acc += (int) (entry.getValue() * 100);

            if (random <= acc)
                return entry.getKey();
        }

        // Truncating each entry separately can leave the final total below max. For example, two
        // 0.005 percentages give a max of 1 but running totals of 0, so a roll above the total
        // falls back to the last entry.
        return Iterables.getLast(ordened.keySet());
    }

}
