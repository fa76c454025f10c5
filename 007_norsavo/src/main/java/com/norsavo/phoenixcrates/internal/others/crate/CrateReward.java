package com.norsavo.phoenixcrates.internal.others.crate;

import java.util.List;
import java.util.Optional;

import org.bukkit.inventory.ItemStack;

/**
 * The deprecated methods below all delegate to the newer ones, so implementations only need to
 * provide the newer methods.
 */
public interface CrateReward {

    String getIdentifier();
    /*
     * Get the item displayed in the different crate type screens
     */
    Optional<ItemStack> getDisplayItem();
    /*
     * Get the items that a player will receive when the item is won.
     */
    List<ItemStack> getWinItems();
    /*
     * Get the commands that are executed when the item is won.
     */
    List<String> getWinCommands();
    /*
     * Get the number of times that the reward can be won.
     */
    int getWinLimits();
    /*
     * Get the chance that the reward is won.
     */
    double getPercentage();
    /*
     * Check if the reward is broadcasted when someone win it.
     */
    boolean isBroadcast();
    /*
     * Get the permissions that restrict this reward.
     */
    List<String> getRestrictedPermissions();

    /**
     * Use {@link #getRestrictedPermissions} instead of this
     */
    @Deprecated
    default List<String> getBlacklistPermissions() {
        // Alias only; overriding getRestrictedPermissions also changes this result.
        return getRestrictedPermissions();
    }
    /**
     * Use {@link #getWinItems} instead of this
     */
    @Deprecated
    default List<ItemStack> getItems() {
        return getWinItems();
    }
    /**
     * Use {@link #getWinCommands} instead of this
     */
    @Deprecated
    default List<String> getCommands() {
        return getWinCommands();
    }
    /**
     * Instead call {@link #getItems()}.isEmpty()
     */
    @Deprecated
    default boolean isVirtual() {
        // Goes through getItems and so getWinItems; an empty win list gives true.
        return getItems().isEmpty();
    }
    /*
     * Get the alternative reward.
     */
    CrateAlternativeReward getAlternative();

}
