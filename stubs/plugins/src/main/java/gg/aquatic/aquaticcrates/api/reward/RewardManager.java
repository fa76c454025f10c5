// Stand-in for the AquaticCrates API: a crate's rewards (and milestones, which the stand-in crates have none of).
package gg.aquatic.aquaticcrates.api.reward;

import java.util.Collections;
import java.util.Map;

public class RewardManager {

    private final Map<String, Reward> rewards;

    public RewardManager(Map<String, Reward> rewards) {
        this.rewards = rewards;
    }

    public Map<String, Reward> getRewards() {
        return rewards;
    }

    /** Milestone rewards by number of openings; none in the stand-in. */
    public Map<Integer, Reward> getMilestoneManager() {
        return Collections.emptyMap();
    }
}
