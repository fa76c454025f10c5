/*
 * Produces a crate's winnings by making as many independent draws as the crate type's maximum win
 * count, so the same reward can come up more than once. Each draw first checks the
 * guaranteed-reward rules against how many crates of this type the player has opened. It falls
 * back to a weighted roll over the rewards available to that player, using each reward's
 * percentage as its weight.
 */
package com.norsavo.phoenixcrates.internal.generator;

import com.google.common.collect.Iterables;
import com.norsavo.phoenixcrates.api.crate.GenericReward;
import com.norsavo.phoenixcrates.api.crate.rewards.RewardsGenerator;
import com.norsavo.phoenixcrates.lib.common.utils.utility.HashUtil;
import com.norsavo.phoenixcrates.lib.common.utils.utility.MathUtil;
import com.norsavo.phoenixcrates.managers.crates.Crate;
import com.norsavo.phoenixcrates.managers.crates.CrateType;
import com.norsavo.phoenixcrates.managers.crates.guaranteedrewards.GuaranteedRewardType;
import com.norsavo.phoenixcrates.managers.crates.session.CrateRewardFacade;
import com.norsavo.phoenixcrates.managers.crates.type.reward.CrateReward;
import com.norsavo.phoenixcrates.managers.players.PlayerData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.bukkit.entity.Player;

public class RewardsRandomGenerator implements RewardsGenerator {

    private final Crate crate;
    private final Player player;

    public RewardsRandomGenerator(Crate crate, Player player) {
        this.crate = crate;
        this.player = player;
    }

    @Override
    public List<? extends GenericReward> generateRewards() {
        List<GenericReward> rewards = new ArrayList<>();
        for (int i = 0; i < crate.getType().getMaxWinRewards(); i++) {
            rewards.add(generateReward());
        }
        return rewards;
    }

    private GenericReward generateReward() {
        CrateType type = crate.getType();
        // Guaranteed rewards are checked in registration order, and the first match wins the whole
        // draw.
        if (type.getGuaranteedRewardType() != GuaranteedRewardType.DISABLED) {
            PlayerData record = crate.getPlugin().getPlayersManager().getCachedDataNow(player);

            int openedAmounts = record.getOpenedCratesAmount(type.getIdentifier());
            for (CrateReward reward : type.getRegisteredRewards()) {
                // A non-positive guaranteed-win value means no guarantee, and skipping it also
                // keeps the REPETITIVE modulo from dividing by zero.
                if (reward.getGuaranteedWin() <= 0)
                    continue;

                switch (type.getGuaranteedRewardType()) {
                    case SEQUENTIAL:
                        // SEQUENTIAL fires only when the opened count equals the value exactly.
                        // With value 10, only the tenth-count open wins.
                        if (reward.getGuaranteedWin() == openedAmounts)
                            return CrateRewardFacade.wrap(reward);
                        break;
                    case REPETITIVE:
                        // REPETITIVE fires on every multiple. With value 5, counts 5, 10 and 15
                        // win, and so does a count of 0.
                        if (openedAmounts % reward.getGuaranteedWin() == 0)
                            return CrateRewardFacade.wrap(reward);
                        break;
                }
            }
        }

        List<? extends GenericReward> items = crate.getAvailableRewards(player);

        // An empty list aborts the whole generateRewards call, not just this draw.
        if (items.isEmpty())
            throw new IllegalArgumentException("Attempt to generate a reward but there are no items!");

        // Collectors.toMap throws if two available rewards are equal keys. The draw walks the
        // entries in the order sortByValue returns.
        LinkedHashMap<? extends GenericReward, Double> ordened = HashUtil.sortByValue((HashMap) items.stream()
                .collect(Collectors.toMap(i -> i, GenericReward::getPercentage)));
        // Percentages are scaled by 100 and truncated to int. For example, 50.0 and 25.5 become
        // weights 5000 and 2550, giving a total of 7550.
        int max = (int) ordened.values().stream().mapToDouble(f -> f * 100).sum();
        int random = MathUtil.random(0, max);

        // Running total: the first entry whose cumulative weight reaches the roll is chosen. With
        // 2550 then 5000, a roll of 3000 passes 2550 and stops at 7550.
        int acc = 0;
        for (Map.Entry<? extends GenericReward, Double> entry : ordened.entrySet()) {
            acc += (int) (entry.getValue() * 100);

            if (random <= acc)
                return entry.getKey();
        }

        // Fallback when the roll lands beyond the accumulated weights
        return Iterables.getLast(ordened.keySet());
    }
}
