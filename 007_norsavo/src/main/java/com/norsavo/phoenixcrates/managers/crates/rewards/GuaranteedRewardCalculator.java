/*
 * Works out, for the guaranteed-reward system, how many openings remain before each reward is
 * guaranteed, and picks the reward that is due soonest. NO_REMAINING marks a reward with no
 * guarantee.
 */
package com.norsavo.phoenixcrates.managers.crates.rewards;

import com.norsavo.phoenixcrates.managers.crates.CrateType;
import com.norsavo.phoenixcrates.managers.reward.CustomReward;

public final class GuaranteedRewardCalculator {

    public static final int NO_REMAINING = Integer.MAX_VALUE;

    private GuaranteedRewardCalculator() {
    }

    public static int getRemainingOpenings(CrateType crateType, CustomReward reward, int totalOpenings) {
        if (crateType.isGuaranteedRewardDisabled() || reward.getGuaranteedWin() <= 0) {
            return NO_REMAINING;
        }
        switch (crateType.getGuaranteedRewardType()) {
            case SEQUENTIAL:
                // Counts down a single time: a reward guaranteed at 50 with 20 openings gives 30,
                // and with 60 openings gives -10, which the callers below ignore.
                return reward.getGuaranteedWin() - totalOpenings;
            case REPETITIVE:
                // Cycles every guaranteedWin openings: at 50, 120 openings gives 50 - 20 = 30, and
                // 100 openings gives 50, never 0.
                return reward.getGuaranteedWin() - (totalOpenings % reward.getGuaranteedWin());
            default:
                return NO_REMAINING;
        }
    }

    public static int getMinRemaining(CrateType crateType, int totalOpenings) {
        int minRemaining = NO_REMAINING;
        for (CustomReward reward : crateType.getRegisteredRewards()) {
            int remaining = getRemainingOpenings(crateType, reward, totalOpenings);
            // Zero and negative values, meaning already passed, are skipped; if no reward
            // qualifies the result stays NO_REMAINING.
            if (remaining > 0 && remaining < minRemaining) {
                minRemaining = remaining;
            }
        }
        return minRemaining;
    }

    public static CustomReward getClosestReward(CrateType crateType, int totalOpenings) {
        CustomReward closest = null;
        int minRemaining = NO_REMAINING;
        for (CustomReward reward : crateType.getRegisteredRewards()) {
            int remaining = getRemainingOpenings(crateType, reward, totalOpenings);
            // Strict less-than keeps the first registered reward when two tie; null means no
            // reward qualifies.
            if (remaining > 0 && remaining < minRemaining) {
                minRemaining = remaining;
                closest = reward;
            }
        }
        return closest;
    }
}
