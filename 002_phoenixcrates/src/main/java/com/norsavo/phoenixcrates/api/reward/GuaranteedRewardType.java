package com.norsavo.phoenixcrates.api.reward;

/**
 * How guaranteed rewards are handed out. DISABLED turns the feature off.
 */
public enum GuaranteedRewardType {
    /**
     * Specifies that guaranteed rewards are disabled.
     */
    DISABLED,

    /**
     * Specifies that guaranteed rewards are distributed sequentially.
     */
    SEQUENTIAL,

    /**
     * Specifies that guaranteed rewards are distributed repetitively.
     */
    REPETITIVE
}
