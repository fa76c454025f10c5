/*
 * Splits a placeholder argument of the form crateId_rewardId into a registered crate type and one
 * of its rewards.
 */
package com.norsavo.phoenixcrates.limbo.hooks.placeholders;

import com.norsavo.phoenixcrates.PhoenixCrates;
import com.norsavo.phoenixcrates.managers.crates.CrateType;
import com.norsavo.phoenixcrates.managers.reward.CustomReward;

class CrateRewardMatch {

    final CrateType crateType;
    final CustomReward reward;

    private CrateRewardMatch(CrateType crateType, CustomReward reward) {
        this.crateType = crateType;
        this.reward = reward;
    }

    /**
     * Tries every registered type in order; for "gold_sword" and a type "gold" the reward id is
     * "sword", and when several type ids are prefixes, the first type that actually holds the
     * reward wins, or null if none does.
     */
    static CrateRewardMatch resolve(PhoenixCrates plugin, String identifier) {
        for (CrateType type : plugin.getCratesManager().getRegisteredTypes()) {
            if (!identifier.startsWith(type.getIdentifier() + "_")) {
                continue;
            }
            String rewardId = identifier.substring(type.getIdentifier().length() + 1);
            CustomReward reward = type.getRewardByIdentifier(rewardId);
            if (reward != null) {
                return new CrateRewardMatch(type, reward);
            }
        }
        return null;
    }
}
