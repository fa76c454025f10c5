/*
 * Describes a crate reward: its identifier, display item, items and commands granted on a win,
 * weight, and broadcast and alternative flags.
 */
package com.norsavo.phoenixcrates.api.reward;

import com.norsavo.phoenixcrates.api.internal.Item;
import com.norsavo.phoenixcrates.api.sdk.exceptions.NotImplementedException;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public interface BaseReward {

    String getIdentifier();
    /**
     * May return null, so callers must handle a reward with no display item.
     */
    @Nullable
    Item getDisplayItem();
    List<? extends Item> getWinItems();
    List<String> getWinCommands();
    double getWeight();
    boolean isBroadcast();
    default boolean isSharePlayersOnline() {
        throw new NotImplementedException();
    }
    boolean isAlternative();

}
