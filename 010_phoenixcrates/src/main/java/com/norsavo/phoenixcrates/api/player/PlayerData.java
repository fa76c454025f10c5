package com.norsavo.phoenixcrates.api.player;

import com.norsavo.phoenixcrates.api.crate.CrateType;

import org.jetbrains.annotations.ApiStatus;

/**
 * 玩家数据
 */
@ApiStatus.Experimental
public interface PlayerData {

    /**
     * When the player's opening cooldown for a crate expires.
     *
     * @param crate the crate type
     * @return expiry timestamp in millis
     */
    long getCrateCooldownExpiry(CrateType crate);

    /**
     * How many milliseconds remain on a player's opening cooldown for a crate.
     *
     * @param crate the crate type
     * @return remaining cooldown in millis
     */
    long getCrateCooldownRemaining(CrateType crate);

    /**
     * Clears a player's opening cooldown for a crate, so they can open it immediately.
     *
     * @param crate the crate type
     */
    void resetCrateCooldown(CrateType crate);

}
