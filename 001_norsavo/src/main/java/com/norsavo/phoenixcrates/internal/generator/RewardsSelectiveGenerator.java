/*
 * Turns the reward a player picked in a selective-crate session into the crate's winnings. The
 * first call to generateRewards returns that reward wrapped in a one-element list, and any later
 * call returns an empty list. The restriction check runs on every call and throws before anything
 * is returned.
 */
package com.norsavo.phoenixcrates.internal.generator;

import com.google.common.collect.Lists;
import com.norsavo.phoenixcrates.api.crate.GenericReward;
import com.norsavo.phoenixcrates.api.crate.rewards.RewardsGenerator;
import com.norsavo.phoenixcrates.managers.crates.Crate;
import com.norsavo.phoenixcrates.managers.crates.session.CrateOpeningSessionData;
import com.norsavo.phoenixcrates.managers.crates.session.CrateRewardFacade;
import com.norsavo.phoenixcrates.managers.crates.type.reward.WrappedReward;

import java.util.ArrayList;
import java.util.List;

public class RewardsSelectiveGenerator implements RewardsGenerator {

    /**
     * One-shot latch set by the first successful generateReward call and never reset.
     */
    private boolean generated;
    private final Crate crate;
    private final CrateOpeningSessionData.SelectiveCrateOpeningSessionData data;

    public RewardsSelectiveGenerator(Crate crate, CrateOpeningSessionData.SelectiveCrateOpeningSessionData data) {
        this.crate = crate;
        this.data = data;
    }

    @Override
    public List<? extends GenericReward> generateRewards() {
        // A restricted selection throws before the latch is touched, so a later call with the same
        // data still throws.
        if (data.getSelectedReward().isRestricted(data.getPlayer()))
            throw new IllegalArgumentException("Reward is restricted for this player");

        WrappedReward generated = generateReward();
        if (generated == null)
            return new ArrayList<>();

        return Lists.newArrayList(
                generated
        );
    }

    /**
     * Returns null once the reward has already been handed out; generateRewards turns that into an
     * empty list.
     */
    private WrappedReward generateReward() {
        if (generated)
            return null;

        generated = true;
        return CrateRewardFacade.wrap(data.getSelectedReward());
    }
}
