package com.norsavo.phoenixcrates.api.reward;

/**
 * How a crate picks rewards: random draw or player choice.
 */
public enum RewardsMode {
    /**
     * Rewards are obtained randomly.
     */
    RANDOM,

    /**
     * Allows the player to choose which reward they want to obtain.
     */
    SELECTIVE
}
