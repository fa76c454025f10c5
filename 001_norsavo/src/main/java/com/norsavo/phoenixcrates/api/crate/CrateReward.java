package com.norsavo.phoenixcrates.api.crate;

import java.util.List;
import java.util.Optional;

import org.bukkit.inventory.ItemStack;

/**
 * A configured reward with its chance, items, commands, win limits and restricted permissions. The
 * display item may be absent here, unlike in GenericReward.
 */
public interface CrateReward {

    /**
     * Returns the identifier of the reward.
     *
     * @return The identifier of the reward.
     */
    String getIdentifier();

    /**
     * Returns the display item of the reward if present.
     *
     * @return The display item of the reward.
     */
    Optional<ItemStack> getDisplayItem();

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
     * Gets the win limits specified in the config of the reward.
     *
     * @return The win limits specified in the config of the reward.
     */
    int getWinLimits();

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
     * Returns the permissions that will prevent the player from winning the reward.
     *
     * @return The permissions that will prevent the player from winning the reward.
     */
    List<String> getRestrictedPermissions();

    /**
     * Returns the permissions that will prevent the player from winning the reward.
     *
     * @deprecated Use {@link #getRestrictedPermissions()} instead.
     *
     * @return The permissions that will prevent the player from winning the reward.
     */
    @Deprecated
    default List<String> getBlacklistPermissions() {
        // The deprecated aliases delegate to the current getters, so overriding a current getter
        // also changes its alias.
        return getRestrictedPermissions();
    }

    /**
     * Returns the items won by the player if they open the crate.
     *
     * @deprecated Use {@link #getWinItems()} instead.
     *
     * @return The items won by the player.
     */
    @Deprecated
    default List<ItemStack> getItems() {
        return getWinItems();
    }

    /**
     * Returns the commands executed if the player wins the reward.
     *
     * @deprecated Use {@link #getWinCommands()} instead.
     *
     * @return The commands executed if the player wins the reward.
     */
    @Deprecated
    default List<String> getCommands() {
        return getWinCommands();
    }

    /**
     * Returns whether the reward gives no items.
     *
     * @deprecated Use {@link #getWinItems()} instead.
     *
     * @return Whether the reward gives no items.
     */
    @Deprecated
    default boolean isVirtual() {
        // Goes through getItems, which returns getWinItems. A reward that gives only commands
        // therefore counts as virtual, and its command list plays no part.
        return getItems().isEmpty();
    }

    /**
     * Returns the alternative reward of the reward.
     *
     * @return The alternative reward of the reward.
     */
    CrateAlternativeReward getAlternative();

}
