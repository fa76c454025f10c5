/*
 * Wraps the single reward a player picked in a selective open. It checks that the reward isn't
 * restricted for that player and grants it at most once per generator instance.
 */
package com.norsavo.phoenixcrates.internal.generator;

import com.google.common.collect.Lists;
import com.norsavo.phoenixcrates.api.key.Key;
import com.norsavo.phoenixcrates.api.reward.BaseReward;
import com.norsavo.phoenixcrates.api.reward.RewardsGenerator;
import com.norsavo.phoenixcrates.api.session.OpeningContext;
import com.norsavo.phoenixcrates.facades.RewardFacade;
import com.norsavo.phoenixcrates.managers.crates.Crate;
import com.norsavo.phoenixcrates.managers.reward.WrappedReward;

import java.util.ArrayList;
import java.util.List;

public class RewardsSelectiveGenerator implements RewardsGenerator {
    private final Crate crate;
    private final OpeningContext.SelectiveOpeningContext data;
    private boolean generated;

    public RewardsSelectiveGenerator(final Crate crate, final OpeningContext.SelectiveOpeningContext data){
        this.crate = crate;
        this.data = data;
    }

    @Override
    public List<? extends BaseReward> generateRewards() {
        // The restriction check runs on every generateRewards call, before the once-only flag is
        // consulted.
        if(this.data.getSelectedReward().isRestricted(this.data.getPlayer())){
            throw new IllegalArgumentException("Reward is restricted for this player");
        }

        WrappedReward generated = generateReward(null);
        if (generated == null) {
            return new ArrayList<>();
        }
        return Lists.newArrayList(generated);
    }

    @Override
    public WrappedReward generateReward(Key key) {
        // The flag is shared with generateRewards, so whichever method runs first consumes the
        // pick; later calls get null, which generateRewards turns into an empty list.
        if (this.generated) {
            return null;
        }
        this.generated = true;
        return RewardFacade.wrap(this.data.getSelectedReward());
    }
}
