/*
 * Draws random crate rewards for one opening, from the key amounts in the random opening context,
 * or a single round for a keyless open. Each round makes getMaxWinRewards draws. Every draw first
 * tries a guaranteed reward tied to the player's opened-crate count, then filters the player's
 * available rewards, then fires a CrateRewardSelectionEvent that can pick a reward or change the
 * candidates, and finally makes a weighted random pick. When the crate type's rerolling skips same
 * rewards, excludedIdentifiers collects drawn identifiers across all draws and calls, so a reward
 * is not repeated while alternatives remain.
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

/**
 * Base generator that will be used to generate rewards on each opening.
 */
public class RewardsRandomGenerator implements RewardsGenerator {
    private final Crate crate;
    private final OpeningContext.RandomOpeningContext data;
    /**
     * Holds identifiers that skip-same draws avoid; a caller may seed it through
     * setExcludedIdentifiers before generating.
     */
    private Set<String> excludedIdentifiers = Collections.emptySet();

    public RewardsRandomGenerator(Crate crate, OpeningContext.RandomOpeningContext data){
        this.crate = crate;
        this.data = data;
    }

    public void setExcludedIdentifiers(Set<String> excludedIdentifiers) {
        this.excludedIdentifiers = excludedIdentifiers;
    }

    @Override
    public List<? extends BaseReward> generateRewards(){
        int maxRewardsPerOpen = this.crate.getType().getMaxWinRewards();

        List<BaseReward> rewards = new ArrayList<>();
        PlayerData playerData = this.crate.getPlugin().getPlayersManager().getCachedDataNow(this.data.getPlayer());
        boolean preventSame = this.crate.getType().getRerolling().isSkipSameReward();
        // Copies into a mutable set first, because the default empty set rejects add and a
        // caller's set would otherwise be modified.
        if (preventSame) excludedIdentifiers = new HashSet<>(excludedIdentifiers);
        // Keyless open
        if(this.data.getKeysAmount().isEmpty()) {
            // A keyless open uses the current count unshifted for every draw.
            int openedAmounts = playerData.getOpenedCratesAmount(this.crate.getType().getIdentifier());
            for(int j=0; j<maxRewardsPerOpen; j++){
                BaseReward reward = generateReward(null, openedAmounts);
                rewards.add(reward);
                if (preventSame) {
                    this.excludedIdentifiers.add(reward.getIdentifier());
                }
            }
            return rewards;
        }

        // shift the rewards pool back to make sure it starts from the first crate opened.
        int openedAmounts = playerData.getOpenedCratesAmount(this.crate.getType().getIdentifier()) - this.data.getRequiredKeys();
        for(Map.Entry<? extends Key, Integer> entry : data.getKeysAmount().entrySet()) {
            Key key = entry.getKey();
            int amount = entry.getValue();
            for(int i=0; i<amount; i++){

                // Raised once per key use, so all maxRewardsPerOpen draws of that use share one
                // count.
                openedAmounts += 1;
                for(int j=0; j<maxRewardsPerOpen; j++){
                    BaseReward reward = generateReward(key, openedAmounts);
                    rewards.add(reward);
                    if (preventSame) {
                        this.excludedIdentifiers.add(reward.getIdentifier());
                    }
                }
            }
        }

        return rewards;
    }

    @Override
    public BaseReward generateReward(Key key){
        int openedAmounts = this.crate.getPlugin().getPlayersManager().getCachedDataNow(data.getPlayer()).getOpenedCratesAmount(this.crate.getType().getIdentifier());
        return generateReward(key, openedAmounts);
    }


    private BaseReward generateReward(Key key, int openedAmounts){
        BaseReward guaranteed = checkGuaranteedReward(openedAmounts);
        // A guaranteed reward is skipped only when skip-same is on and it was already drawn; the
        // draw then falls through to the random path.
        if (guaranteed != null && (!this.crate.getType().getRerolling().isSkipSameReward() || !excludedIdentifiers.contains(guaranteed.getIdentifier()))) {
            return guaranteed;
        }
        List<? extends BaseReward> rewards = this.crate.getAvailableRewards(this.data.getPlayer());
        boolean preventSame = this.crate.getType().getRerolling().isSkipSameReward();
        if (preventSame && !excludedIdentifiers.isEmpty()) {
            List<? extends BaseReward> filtered = rewards.stream()
                    .filter(reward -> !excludedIdentifiers.contains(reward.getIdentifier()))
                    .collect(Collectors.toList());
            // If filtering would leave nothing, the unfiltered list is kept so a reward is still
            // drawn, which allows repeats once every reward has been taken.
            if (!filtered.isEmpty()) {
                rewards = filtered;
            }
        }
        CrateRewardSelectionEvent selectionEvent = new CrateRewardSelectionEvent(crate, this.data.getPlayer(), key, rewards);
        Bukkit.getPluginManager().callEvent(selectionEvent);
        // A listener that marks the event handled and sets a reward bypasses the weighted pick;
        // otherwise the listener-adjusted candidates are used.
        if (selectionEvent.isHandled() && selectionEvent.getSelectedReward() != null) {
            return selectionEvent.getSelectedReward();
        }
        rewards = selectionEvent.getCandidates();
        return selectByWeight(rewards);
    }

    private BaseReward checkGuaranteedReward(int openedAmounts) {
        CrateType type = this.crate.getType();
        if(type.getGuaranteedRewardType() == GuaranteedRewardType.DISABLED) return null; // Disabled

        PlayerData record = this.crate.getPlugin().getPlayersManager().getCachedDataNow(this.data.getPlayer());

        // Registered rewards are checked in order and the first that meets the schedule and every
        // limit wins; a guaranteedWin of zero or less never applies.
        for(CustomReward reward : type.getRegisteredRewards()) {
            if(reward.getGuaranteedWin() <= 0) continue;

            boolean cond = switch (type.getGuaranteedRewardType()) {
                // SEQUENTIAL fires only at the exact count, so a guaranteedWin of 5 fires on the
                // fifth open; REPETITIVE fires on every multiple (5, 10, 15) and also at a count
                // of 0.
                case SEQUENTIAL -> reward.getGuaranteedWin() == openedAmounts;
                case REPETITIVE -> openedAmounts % reward.getGuaranteedWin() == 0;
                default -> false;
            };
            if(!cond) continue;

            if(!reward.isValid() || reward.isRestricted((this.data.getPlayer()))) continue;

            // Over participation limit.
            if(reward.getWinLimits() >= 0 && record.getRewardWinAmount(reward.getIdentifier()) >= reward.getWinLimits()) continue;

            // Over global participation limit
            if(reward.getGlobalWinLimit() >= 0 && Crates.getGlobalRewardStatsTracker().getWinAmount(this.crate.getType().getIdentifier(), reward.getIdentifier()) >= reward.getGlobalWinLimit()) continue;

            return RewardFacade.wrap(reward);
        }

        return null;
    }



    /**
     * Picks a reward at random, weighted by each reward's weight.
     */
    private BaseReward selectByWeight(List<? extends BaseReward> items) {
        // Sorts the rewards by weight through HashUtil.sortByValue and keeps that order for the
        // cumulative walk; an empty list makes the final getLast throw NoSuchElementException.
        LinkedHashMap<? extends BaseReward, Double> ordered = HashUtil.sortByValue(
                (HashMap) items.stream().collect(Collectors.toMap(i -> i, BaseReward::getWeight)));

        // Calculate total weights.
        final int total = (int) ordered.values().stream().mapToDouble(f -> f * 100).sum();
        // Get a random int from 0 to the total weight.
        final int random = MathUtil.random(0, total);
        int accumulated = 0;

        for(Map.Entry<? extends BaseReward, Double> parent : ordered.entrySet()){
            // Each entry is truncated on its own, so the accumulated sum can fall short of total:
            // weights 0.015 and 0.015 give 1 plus 1 against a total of 3, and a roll of 3 matches
            // nothing.
            accumulated += (int) (parent.getValue() * 100);
            if(random <= accumulated) return parent.getKey();
        }

        // if still could not find anything
        return Iterables.getLast(ordered.keySet());
    }

}
