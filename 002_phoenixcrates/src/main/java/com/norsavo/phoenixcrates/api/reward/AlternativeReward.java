package com.norsavo.phoenixcrates.api.reward;

import com.google.common.collect.Lists;
import com.norsavo.phoenixcrates.api.internal.Item;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.NotImplementedException;

/**
 * Fallback reward tied to a Reward. It reports itself as alternative and has no identifier or
 * weight, so those two calls always throw.
 */
public interface AlternativeReward extends BaseReward {
    /**
     * Checks if the reward is enabled.
     *
     * @return <code>true</code> if enabled, otherwise <code>false</code>.
     */
    boolean isEnabled();

    /**
     * Gets the display item associated with the reward.
     *
     * @return the item used for display purposes.
     * @deprecated Replaced by {@link #getWinItems()}.
     */
    @Deprecated
    Item getItem();

    /**
     * Determines whether the reward is virtual.
     *
     * @return <code>true</code> if the reward is virtual; <code>false</code> if physical.
     * @deprecated Replaced by {@link #getWinItems()}.
     */
    @Deprecated
    boolean isVirtual();

    /**
     * Returns the display item for the reward.
     *
     * @return the {@link Item} representing the reward.
     */
    @Override
    default Item getDisplayItem() {
        // The display item is the deprecated single item, so implementers must still provide
        // getItem.
        return this.getItem();
    }

    /**
     * Retrieves the list of items won as part of this reward.
     *
     * @return a list of {@link Item} objects awarded by this reward, or an empty list if the reward is virtual.
     */
    @Override
    @SuppressWarnings("deprecation")
    default List<? extends Item> getWinItems() {
        // Virtual rewards give no items. A new mutable list is returned on each call.
        if (this.isVirtual()) {
            return new ArrayList<>();
        }

        // Wraps the single item in a new mutable list. A null item gives a one-element list
        // holding null.
        return Lists.newArrayList(this.getItem());
    }

    /**
     * Indicates whether this reward is an alternative reward.
     *
     * @return <code>true</code> indicating that this reward is alternative.
     */
    @Override
    default boolean isAlternative() {
        return true;
    }

    /**
     * This method is not supported by AlternativeReward.
     *
     * @throws NotImplementedException always thrown to indicate that this method is unsupported.
     */
    @Override
    default String getIdentifier() {
        // This throws the commons-lang NotImplementedException, not the sdk one, so catch clauses
        // must cover both.
        throw new NotImplementedException("Not compatible");
    }

    /**
     * This method is not supported by AlternativeReward.
     *
     * @throws NotImplementedException always thrown to indicate that this method is unsupported.
     */
    @Override
    default double getWeight() {
        throw new NotImplementedException("Not compatible");
    }
}
