package com.norsavo.phoenixcrates.api.crate;

import java.util.List;

import org.bukkit.inventory.ItemStack;

/**
 * Reward as produced by a RewardsGenerator and passed in CrateRewardPlayerEvent. Unlike in
 * CrateReward, the display item is not wrapped in Optional. isAlternative marks the alternative
 * (special) kind.
 */
public interface GenericReward {

    /**
     * Returns the identifier of the reward.
     *
     * @return The identifier of the reward.
     */
    String getIdentifier();

    /**
     * Returns the display item of the reward.
     *
     * @return The display item of the reward.
     */
    ItemStack getDisplayItem();

    /**
     * Returns the items won by the player if they open the crate.
     *
     * @return The items won by the player.
     */
    List<ItemStack> getWinItems();

    /**
     * Returns the commands executed if the player wins the reward.
     *
     * @return The commands executed if the player wins the reward.
     */
    List<String> getWinCommands();

    /**
     * Returns the percentage chance of the reward to be won.
     *
     * @return The percentage chance of the reward to be won.
     */
    double getPercentage();

    /**
     * Returns whether the reward is broadcasted to the server when won.
     *
     * @return Whether the reward is broadcasted to the server when won.
     */
    boolean isBroadcast();

    /**
     * Returns whether the reward is an alternative (special) reward.
     *
     * @return Whether the reward is an alternative (special) reward.
     */
    boolean isAlternative();

}
