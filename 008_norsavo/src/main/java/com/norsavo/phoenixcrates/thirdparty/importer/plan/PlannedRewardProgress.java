package com.norsavo.phoenixcrates.thirdparty.importer.plan;

import lombok.Getter;

/**
 * Reward progress captured from a source system: roll count and cooldown end for a reward of a crate.
 */
@Getter
public final class PlannedRewardProgress {

    private final String crateId;
    private final String rewardId;
    private final int rolls;
    private final long cooldownUntil;

    /**
     * Values are kept as given; nothing here checks rolls, cooldownUntil or the ids for null or
     * range.
     */
    public PlannedRewardProgress(String crateId, String rewardId, int rolls, long cooldownUntil) {
        this.crateId = crateId;
        this.rewardId = rewardId;
        this.rolls = rolls;
        this.cooldownUntil = cooldownUntil;
    }
}
