package com.norsavo.phoenixcrates.api.reward;

import com.norsavo.phoenixcrates.api.key.Key;
import com.norsavo.phoenixcrates.api.sdk.exceptions.NotImplementedException;

import java.util.List;

/**
 * Produces rewards. Only generateRewards needs an implementation; the deprecated generateReward
 * always throws by default, so callers must not rely on it.
 */
public interface RewardsGenerator {
    /**
     * Generates a list of rewards.
     *
     * @return A list of rewards that implement the BaseReward interface.
     */
    List<? extends BaseReward> generateRewards();

    /**
     * Not implemented by default; always throws.
     *
     * @param key The key used to generate the reward.
     * @return Never returns normally.
     * @throws NotImplementedException always.
     * @deprecated Use {@link #generateRewards()} instead.
     */
    @Deprecated
    default <T extends BaseReward> T generateReward(Key key) {
        throw new NotImplementedException();
    }
}
