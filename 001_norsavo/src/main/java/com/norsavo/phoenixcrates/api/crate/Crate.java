package com.norsavo.phoenixcrates.api.crate;

import com.norsavo.phoenixcrates.api.exceptions.CrateGenericException;
import com.norsavo.phoenixcrates.api.exceptions.CrateOpeningException;

import org.bukkit.Location;
import org.bukkit.entity.Player;

/**
 * A placed crate: its type and world location, plus the entry point for opening it.
 */
public interface Crate {

    /**
     * Gets the crate type.
     *
     * @return The crate type.
     */
    CrateType getType();


    /**
     * Gets the location of the crate.
     *
     * @return The crate location.
     */
    Location getLocation();

    /**
     * Opens the crate for a player with the given parameters.
     *
     * @deprecated Use {@link #openCrate(Player, boolean)} instead.
     *
     * @param player    The player who will open the crate.
     * @throws CrateOpeningException If the crate opening fails for any reason.
     */
    @Deprecated
    default void openCrate(Player player) throws CrateOpeningException, CrateGenericException {
        // This legacy overload always consumes the key, the same as calling openCrate(player,
        // true).
        openCrate(player, true);
    };

    /**
     * Opens the crate for a player.
     * <p>The crate opening fails if the player does not meet the requirements.</p>
     *
     * @param player    The player who will open the crate.
     * @param consumeKey Whether the key should be consumed.
     * @throws CrateOpeningException If the crate opening fails for any reason.
     */
    void openCrate(Player player, boolean consumeKey) throws CrateOpeningException, CrateGenericException;

}
