/*
 * Builds the reward list for one crate opening session. generateRewards runs one pass per opening,
 * counting each unit in the key map or a fallback count when that map is empty, and each pass
 * makes max-win-rewards draws. Each draw first looks for a guaranteed reward that matches the
 * opening number. Failing that, it drops identifiers already won when skip-same-reward is on,
 * fires a CrateRewardSelectionEvent that may pick the reward or change the candidates, and ends
 * with a weighted random pick. The excludedIdentifiers set is shared by all draws, so
 * setExcludedIdentifiers must be called before generateRewards to seed it.
 */
package com.norsavo.phoenixcrates.internal.generator;

import com.google.common.collect.Iterables;
import com.norsavo.phoenixcrates.Crates;
import com.norsavo.phoenixcrates.api.crate.events.CrateRewardSelectionEvent;
import com.norsavo.phoenixcrates.api.key.Key;
import com.norsavo.phoenixcrates.api.reward.BaseReward;
import com.norsavo.phoenixcrates.api.reward.GuaranteedRewardType;
import com.norsavo.phoenixcrates.api.reward.RewardsGenerator;
import com.norsavo.phoenixcrates.api.session.OpeningContext;
import com.norsavo.phoenixcrates.facades.RewardFacade;
import com.norsavo.phoenixcrates.lib.common.utils.utility.HashUtil;
import com.norsavo.phoenixcrates.lib.common.utils.utility.MathUtil;
import com.norsavo.phoenixcrates.managers.crates.Crate;
import com.norsavo.phoenixcrates.managers.crates.CrateType;
import com.norsavo.phoenixcrates.managers.players.PlayerData;
import com.norsavo.phoenixcrates.managers.reward.CustomReward;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;

public class RewardsRandomGenerator implements RewardsGenerator {

    private final Crate crate;
    private final OpeningContext.RandomOpeningContext data;
    /**
     * Starts as an immutable empty set, and it is only added to after generateRewards has replaced
     * it with a mutable copy.
     */
    private Set<String> excludedIdentifiers = Collections.emptySet();

    public RewardsRandomGenerator(Crate crate, OpeningContext.RandomOpeningContext data) {
        this.crate = crate;
        this.data = data;
    }

    /**
     * Sets reward identifiers already won earlier in this opening so that {@code Rerolling #Skip
     * Same Reward} also applies to the initial roll.
     */
    public void setExcludedIdentifiers(Set<String> excludedIdentifiers) {
        this.excludedIdentifiers = excludedIdentifiers;
    }

    @Override
    public List<? extends BaseReward> generateRewards() {
        int maxRewardsPerOpen = crate.getType().getMaxWinRewards();
        List<BaseReward> rewards = new ArrayList<>();
        PlayerData record = crate.getPlugin().getPlayersManager().getCachedDataNow(data.getPlayer());
        // Track rewards won on this very opening so skip-same-reward also applies to the initial
        // roll, not only rerolls. Seeded from the caller's earlier decisions.
        boolean skipSameReward = crate.getType().getRerolling().isSkipSameReward();
        // The copy lets the adds below work on an immutable seed set, and the caller's set is left
        // untouched.
        if (skipSameReward) excludedIdentifiers = new HashSet<>(excludedIdentifiers);
        if (data.getKeysAmount().isEmpty()) {
            int openings = Math.max(1, data.getRequiredKeys()); // at least one opening
            // Starts below the recorded count so the increments in the loop number the openings up
            // to it, e.g. a record of 10 with 3 openings gives passes numbered 8, 9 and 10.
            int openedAmounts = record.getOpenedCratesAmount(crate.getType().getIdentifier()) - openings;
            for (int i = 0; i < openings; i++) {
                openedAmounts++;
                // Every draw in one pass shares the same opening number, so a guaranteed reward
                // can match again unless skip-same-reward excludes it.
                for (int j = 0; j < maxRewardsPerOpen; j++) {
                    BaseReward reward = generateReward(null, openedAmounts);
                    rewards.add(reward);
                    if (skipSameReward) excludedIdentifiers.add(reward.getIdentifier());
                }
            }
            return rewards;
        }
        // Same back-dating as above, using the required key count; each single key unit in the map
        // advances the opening number by one.
        int openedAmounts = record.getOpenedCratesAmount(crate.getType().getIdentifier()) - data.getRequiredKeys();
        for (Map.Entry<? extends Key, Integer> entry : data.getKeysAmount().entrySet()) {
            Key key = entry.getKey();
            int amount = entry.getValue();
            for (int i = 0; i < amount; i++) {
                openedAmounts++;
                for (int j = 0; j < maxRewardsPerOpen; j++) {
                    BaseReward reward = generateReward(key, openedAmounts);
                    rewards.add(reward);
                    if (skipSameReward) excludedIdentifiers.add(reward.getIdentifier());
                }
            }
        }
        return rewards;
    }

    @Override
    public BaseReward generateReward(Key key) {
        // With no session offset, this single draw is treated as the latest recorded opening.
        int openedAmounts = crate.getPlugin().getPlayersManager().getCachedDataNow(data.getPlayer()).getOpenedCratesAmount(crate.getType().getIdentifier());
        return generateReward(key, openedAmounts);
    }

    private BaseReward generateReward(Key key, int openedAmounts) {

        // A guaranteed reward that skip-same-reward rejects is not dropped silently; the draw
        // falls through to normal selection instead.
        BaseReward guaranteed = checkGuaranteedReward(openedAmounts);
        // `Rerolling #Skip Same Reward` must also guard guaranteed-reward wins, otherwise a
        // guaranteed-reward collision keeps an already-obtained reward.
        if (guaranteed != null
                && !(crate.getType().getRerolling().isSkipSameReward()
                && excludedIdentifiers.contains(guaranteed.getIdentifier()))) {
            return guaranteed;
        }

        // Get rewards available for player
        List<? extends BaseReward> rewards = crate.getAvailableRewards(data.getPlayer());
        boolean skipSameReward = crate.getType().getRerolling().isSkipSameReward();
        if (skipSameReward && !excludedIdentifiers.isEmpty()) {
            List<? extends BaseReward> filtered = rewards.stream()
                    .filter(reward -> !excludedIdentifiers.contains(reward.getIdentifier()))
                    .collect(Collectors.toList());
            // If every reward was already won, the full pool is kept, so a repeat is allowed
            // rather than an empty pick.
            if (!filtered.isEmpty()) { // never leave the pool empty
                rewards = filtered;
            }
        }
        CrateRewardSelectionEvent selectionEvent = new CrateRewardSelectionEvent(crate, data.getPlayer(), key, rewards);
        Bukkit.getPluginManager().callEvent(selectionEvent);
        // A listener wins only by marking the event handled and setting a reward; otherwise its
        // possibly edited candidate list is used.
        if (selectionEvent.isHandled() && selectionEvent.getSelectedReward() != null) {
            return selectionEvent.getSelectedReward();
        }
        rewards = selectionEvent.getCandidates();

        // Proceed with weight-based selection using available rewards
        return selectByWeight(rewards);
    }

    /**
     * Returns the first registered reward that passes all checks, in registration order. With
     * guaranteedWin 5, SEQUENTIAL matches only opening 5, while REPETITIVE matches 5, 10, 15 and
     * so on.
     */
    private BaseReward checkGuaranteedReward(int openedAmounts) {
        CrateType type = crate.getType();
        if (type.getGuaranteedRewardType() == GuaranteedRewardType.DISABLED) return null;
        PlayerData record = crate.getPlugin().getPlayersManager().getCachedDataNow(data.getPlayer());
        for (CustomReward reward : type.getRegisteredRewards()) {
            if (reward.getGuaranteedWin() <= 0) continue;

            boolean matches;
            switch (type.getGuaranteedRewardType()) {
                case SEQUENTIAL: {
                    matches = reward.getGuaranteedWin() == openedAmounts;
                    break;
                }
                case REPETITIVE: {
                    matches = openedAmounts % reward.getGuaranteedWin() == 0;
                    break;
                }
                default: {
                    matches = false;
                }
            }
            if (!matches) continue;
            if (!reward.isValid()) continue;
            if (reward.isRestricted(data.getPlayer())) continue;
            // !--< Player Restrictions >
            if (reward.getWinLimits() >= 0 && record.getRewardWinAmount(reward.getIdentifier()) >= reward.getWinLimits()) {
                continue;
            }
            // !--< Global Restrictions >
            if (reward.getGlobalWinLimit() >= 0) {
                // The global count is per crate type and reward, across all players.
                int winAmount = Crates.getGlobalRewardStatsTracker().getWinAmount(crate.getType().getIdentifier(), reward.getIdentifier());
                if (winAmount >= reward.getGlobalWinLimit()) continue;
            }

            return RewardFacade.wrap(reward);
        }
        return null;
    }

    // Weighted-random pick. Weights may be fractional (e.g. 0.5 = half as likely, 1.5 = half again
    // as likely as 1), so weight is treated as a proportion: expanded to slots at 2 decimals and
    // one number is drawn over the total.
    private BaseReward selectByWeight(List<? extends BaseReward> items) {
        // Collectors.toMap throws IllegalStateException if two items are equal keys. The map is
        // then reordered by weight via HashUtil.
        LinkedHashMap<? extends BaseReward, Double> ordered =
                HashUtil.sortByValue((HashMap) items.stream().collect(Collectors.toMap(item -> item, BaseReward::getWeight)));

        int total = ordered.values().stream().mapToInt(RewardsRandomGenerator::weightSlots).sum();
        // If every weight yields zero slots, the last reward in sorted order is returned. An empty
        // list makes Iterables.getLast throw NoSuchElementException.
        if (total <= 0) return Iterables.getLast(ordered.keySet());

        // Each reward owns a run of slots. With 50 then 150 slots, a pick below 50 returns the
        // first reward and a pick from 50 to 199 returns the second.
        int pick = MathUtil.random(0, total - 1);
        int acc = 0;
        for (Map.Entry<? extends BaseReward, Double> entry : ordered.entrySet()) {
            acc += weightSlots(entry.getValue());
            if (pick < acc) return entry.getKey();
        }
        // Only reached if the pick is not below the running total, and it falls back to the last
        // reward.
        return Iterables.getLast(ordered.keySet());
    }

    // Proportional slot count with 2-decimal precision (0.5 -> 50, 1.5 -> 150); guarantees any
    // positive weight gets at least 1 slot so fractional weights are never silently zeroed out.
    public static int weightSlots(double weight) {
        // The negated test also sends NaN to 0. A tiny weight such as 0.004 rounds to 0 but is
        // raised to 1 slot.
        if (!(weight > 0)) return 0;
        return (int) Math.max(1, Math.round(weight * 100.0));
    }
}
