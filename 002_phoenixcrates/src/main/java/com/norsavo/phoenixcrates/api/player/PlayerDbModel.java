package com.norsavo.phoenixcrates.api.player;

import com.norsavo.phoenixcrates.api.sdk.database.DbModel;

/**
 * The {@code PlayerDbModel} interface defines the structure for a player's data model
 * stored in the database. It extends the {@link DbModel} interface and provides additional
 * methods for managing player-specific data.
 */

public interface PlayerDbModel extends DbModel {

    /**
     * @see DbModel#getLock()
     */
    @Override
    Object getLock();

    /**
     * Sets the lock object.
     *
     * @param lock The lock object to set.
     */
    void setLock(Object lock);

    /**
     * @see DbModel#getId()
     */
    @Override
    int getId();

    /**
     * @see DbModel#setId(int)
     */
    @Override
    void setId(int id);

    /**
     * Retrieves the player's unique identifier (UUID).
     *
     * @return The UUID of the player as a string.
     */
    String getUniqueId();

    /**
     * Sets the player's unique identifier (UUID).
     *
     * @param uniqueId The UUID to set as a string.
     */
    void setUniqueId(String uniqueId);

    /**
     * Retrieves the player's name.
     *
     * @return The player's name as a string.
     */
    String getPlayerName();

    /**
     * Sets the player's name.
     *
     * @param playerName The name to set for the player as a string.
     */
    void setPlayerName(String playerName);

    /**
     * Retrieves the serialized data representing the number of opened crates for each type.
     *
     * @return A string containing the serialized data for opened crates.
     */
    String getOpenedCratesAmount();

    /**
     * Sets the serialized data representing the number of opened crates for each type.
     *
     * @param openedCratesAmount The serialized data to set as a string.
     */
    void setOpenedCratesAmount(String openedCratesAmount);

    /**
     * Retrieves the serialized data representing the number of opened pouches for each crate type.
     *
     * @return A string containing the serialized data for opened pouches.
     */
    String getOpenedPouchesAmount();

    /**
     * Sets the serialized data representing the number of opened pouches for each crate type.
     *
     * @param openedPouchesAmount The serialized data to set as a string.
     */
    void setOpenedPouchesAmount(String openedPouchesAmount);

    /**
     * Retrieves the serialized data representing the cooldowns for each crate.
     *
     * @return A string containing the serialized data for crate cooldowns.
     */
    String getCratesCooldown();

    /**
     * Sets the serialized data representing the cooldowns for each crate.
     *
     * @param cratesCooldown The serialized data to set as a string.
     */
    void setCratesCooldown(String cratesCooldown);

    /**
     * Retrieves the serialized data representing the number of times each reward has been won.
     *
     * @return A string containing the serialized data for rewards win amounts.
     */
    String getRewardsWinAmount();

    /**
     * Sets the serialized data representing the number of times each reward has been won.
     *
     * @param rewardsWinAmount The serialized data to set as a string.
     */
    void setRewardsWinAmount(String rewardsWinAmount);

    /**
     * Retrieves the serialized data representing the cooldowns for each reward.
     *
     * @return A string containing the serialized data for rewards cooldowns.
     */
    String getRewardsCooldown();

    /**
     * Sets the serialized data representing the cooldowns for each reward.
     *
     * @param rewardsCooldown The serialized data to set as a string.
     */
    void setRewardsCooldown(String rewardsCooldown);

    /**
     * Retrieves the serialized data representing the virtual keys for each key type.
     *
     * @return A string containing the serialized data for virtual keys.
     */
    String getVirtualKeys();

    /**
     * Sets the serialized data representing the virtual keys for each key type.
     *
     * @param virtualKeys The serialized data to set as a string.
     */
    void setVirtualKeys(String virtualKeys);

    /**
     * Retrieves the serialized data representing the rerolls remaining for each crate.
     *
     * @return A string containing the serialized data for rerolls.
     */
    String getRerolls();

    /**
     * Sets the serialized data representing the rerolls remaining for each crate.
     *
     * @param rerolls The serialized data to set as a string.
     */
    void setRerolls(String rerolls);

    /**
     * Retrieves the serialized data representing the items that the player needs to claim.
     *
     * @return A string containing the serialized data for items to claim.
     */
    String getItemsToClaim();

    /**
     * Sets the serialized data representing the items that the player needs to claim.
     *
     * @param itemsToClaim The serialized data to set as a string.
     */
    void setItemsToClaim(String itemsToClaim);
}
