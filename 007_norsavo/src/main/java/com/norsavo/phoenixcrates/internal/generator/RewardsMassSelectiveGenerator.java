/*
 * Turns the rewards a player picked for a mass-selective open into wrapped rewards, failing the
 * whole batch if any pick is restricted for that player, and yields them at most once per
 * generator instance.
 */
package com.norsavo.phoenixcrates.internal.generator;

import com.norsavo.phoenixcrates.api.reward.BaseReward;
import com.norsavo.phoenixcrates.api.reward.Reward;
import com.norsavo.phoenixcrates.api.reward.RewardsGenerator;
import com.norsavo.phoenixcrates.api.session.OpeningContext;
import com.norsavo.phoenixcrates.facades.RewardFacade;
import com.norsavo.phoenixcrates.managers.crates.Crate;

import java.util.ArrayList;
import java.util.List;

/**
 * Generates user-selected rewards for one open.
 */
public class RewardsMassSelectiveGenerator implements RewardsGenerator {
    private final Crate crate;
    private final OpeningContext.MassSelectiveOpeningContext data;
    private boolean generated;

    public RewardsMassSelectiveGenerator(final Crate crate, final OpeningContext.MassSelectiveOpeningContext data) {
        this.crate = crate;
        this.data = data;
    }

    @Override
    public List<? extends BaseReward> generateRewards() {
        // A repeated call returns an empty list so the same selection is never granted twice; the
        // flag is set before the loop, so after a restriction exception later calls also return
        // empty.
        if (this.generated) return new ArrayList<>();
        this.generated = true;
        final List<BaseReward> rewards = new ArrayList<>();
        for (final Reward selectedReward : this.data.getSelectedRewards()) {
            // One restricted pick aborts the whole batch with an exception and no partial list is
            // returned.
            if (selectedReward.isRestricted(this.data.getPlayer())) {
                throw new IllegalArgumentException("Reward '" + selectedReward.getIdentifier() + "' is restricted for this player");
            }
            rewards.add(RewardFacade.wrap(selectedReward));
        }
        return rewards;
    }

}
