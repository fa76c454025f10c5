package com.norsavo.phoenixcrates.api.rarity;

import com.norsavo.phoenixcrates.api.internal.Item;

import java.util.List;

/**
 * Represents a rarity tier that can be assigned to rewards.
 */
public interface Rarity {

    /**
     * Checks whether the rarity is enabled.
     */
    boolean isEnabled();

    String getIdentifier();

    /**
     * Text shown for this rarity, kept apart from the identifier returned above.
     */
    String getDisplayName();

    /**
     * Gets the weight of the rarity used for random selection.
     */
    double getWeight();

    /**
     * Gets the number of keys required for this rarity.
     */
    int getRequiredKeys();

    /**
     * Checks whether rewards should be gathered into a group.
     */
    boolean isGroupRewards();

    Item getDisplayItem();

    /**
     * Gets the preview menu identifier.
     */
    String getPreviewMenu();

    /**
     * Opening animation used for this rarity, given as a string identifier.
     */
    String getOpeningAnimation();

    /**
     * Gets win actions as action strings.
     */
    List<String> getWinActions();
}
