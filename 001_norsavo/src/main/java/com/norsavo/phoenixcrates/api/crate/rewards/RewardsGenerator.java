package com.norsavo.phoenixcrates.api.crate.rewards;

import com.norsavo.phoenixcrates.api.crate.GenericReward;

import java.util.List;

/**
 * Source of reward lists. Each call returns a list of GenericReward subtypes.
 */
public interface RewardsGenerator {

    /**
     * Generates the list of rewards.
     *
     * @return The list of rewards.
     */
    List<? extends GenericReward> generateRewards();

}
