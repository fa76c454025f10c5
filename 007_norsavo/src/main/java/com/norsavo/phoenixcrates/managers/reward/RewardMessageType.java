/*
 * Where a reward's win notification appears, set by CustomReward's notification-type.
 */
package com.norsavo.phoenixcrates.managers.reward;

public enum RewardMessageType {
    CHAT,
    ACTION_BAR
}
