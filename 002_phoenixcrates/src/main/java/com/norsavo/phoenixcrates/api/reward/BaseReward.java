package com.norsavo.phoenixcrates.api.reward;

import com.norsavo.phoenixcrates.api.internal.Item;
import com.norsavo.phoenixcrates.api.sdk.exceptions.NotImplementedException;

import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * Common contract for rewards and their alternatives. Callers should check isAlternative before
 * calling getIdentifier or getWeight, because alternatives throw from both.
 */
public interface BaseReward {
    /**
     * Gets the unique identifier of the base reward.
     *
     * @return the identifier as a String
     */
    String getIdentifier();

    /**
     * Gets the display item associated with the reward.
     *
     * @return the {@link Item} representing the reward
     */
    @Nullable Item getDisplayItem();

    /**
     * Gets the list of items to be won in the reward.
     *
     * @return a list of {@link Item} objects
     */
    List<? extends Item> getWinItems();

    /**
     * Gets the list of commands to be executed upon winning the reward.
     *
     * @return a list of commands as Strings
     */
    List<String> getWinCommands();

    /**
     * Gets the weight of the reward.
     *
     * @return the weight as a double
     */
    double getWeight();

    /**
     * Determines if the reward should be broadcast to all players.
     *
     * @return true if the reward should be broadcast, false otherwise
     */
    boolean isBroadcast();

    /**
     * Determines if the reward should be shared with all online players individually,
     * instead of broadcasting.
     *
     * @return true if the reward should be shared with all online players individually, false otherwise
     */
    default boolean isSharePlayersOnline() {
        // The default throws the sdk NotImplementedException, so every implementation callers
        // query must override this.
        throw new NotImplementedException();
    }

    /**
     * Determines if a win message is allowed for the reward.
     *
     * @return true if the win message is allowed
     */
    default boolean isAllowWinMessage() {
        return true;
    }

    /**
     * Gets the maximum number of items that can be won in the reward.
     *
     * @return the maximum number of items that can be won
     */
    default int getMaxWinItemAmount() {
        // Defaults to -1 rather than zero, so callers must check for a negative value before using
        // the result as a count.
        return -1;
    }

    /**
     * Gets the maximum number of commands that can be won in the reward.
     *
     * @return the maximum number of commands that can be won
     */
    default int getMaxWinCommandAmount() {
        // Uses the same -1 default as the item limit.
        return -1;
    }

    /**
     * Gets the weight of the win item at the given index, used when only some of the items are
     * given. An index without its own weight weighs 100.
     */
    default double getWinItemWeight(int index) {
        return 100;
    }

    /**
     * Gets the weight of the win command at the given index, with the same default as the items.
     */
    default double getWinCommandWeight(int index) {
        return 100;
    }

    /**
     * Determines if the reward is an alternative.
     *
     * @return true if the reward is an alternative, false otherwise
     */
    boolean isAlternative();
}
