package com.norsavo.phoenixcrates.api.reward;

import java.util.List;

import org.bukkit.entity.Player;

/**
 * A weighted reward with an identifier. isAlternative is always false, and getAlternative supplies
 * the fallback.
 */
public interface Reward extends BaseReward {
    /**
     * Retrieves the unique identifier of the reward.
     *
     * @return The unique identifier of the reward.
     */
    @Override
    String getIdentifier();

    /**
     * Retrieves the weight of the reward.
     *
     * @return The weight of the reward.
     */
    @Override
    double getWeight();

    /**
     * Retrieves the maximum number of times the reward can be won.
     *
     * @return The maximum number of times the reward can be won.
     */
    int getWinLimits();

    /**
     * Retrieves the list of permissions that restrict the reward from being given to players with any of these permissions.
     *
     * @return The list of restricted permissions.
     */
    List<String> getRestrictedPermissions();

    /**
     * Checks if the reward is restricted for a player based on their permissions.
     * Operators are never restricted.
     *
     * @param player The player to check for restricted permissions.
     * @return true if the player has any of the restricted permissions, false otherwise.
     */
    default boolean isRestricted(Player player) {
        // Operators are never restricted, even when they hold a restricted permission.
        if (player.isOp()) {
            return false;
        }

        // A single matching permission is enough to restrict. An empty list never restricts.
        for (String restrictedPermission : this.getRestrictedPermissions()) {
            if (player.hasPermission(restrictedPermission)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Retrieves the number of keys required to obtain this reward.
     *
     * @return The number of keys required to obtain this reward.
     */
    int getRequiredKeys();

    /**
     * Retrieves the alternative reward of this reward.
     *
     * @return The alternative reward.
     */
    AlternativeReward getAlternative();

    /**
     * Indicates whether this reward is an alternative reward.
     *
     * @return false, as this reward is not an alternative.
     */
    @Override
    default boolean isAlternative() {
        return false;
    }

    /**
     * Retrieves the weight of this reward.
     *
     * @return The weight of this reward.
     * @deprecated {@link #getWeight()} should be used instead.
     */
    @Deprecated
    default double getPercentage() {
        // Returns the weight unchanged, not a percentage computed from other rewards' weights.
        return this.getWeight();
    }
}
