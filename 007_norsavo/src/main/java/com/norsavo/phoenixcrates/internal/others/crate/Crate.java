/*
 * Describes a crate placed in the world by its type and location, and lets a player open it;
 * opening may throw either of the two crate exceptions.
 */
package com.norsavo.phoenixcrates.internal.others.crate;

import com.norsavo.phoenixcrates.internal.others.exceptions.CrateGenericException;
import com.norsavo.phoenixcrates.internal.others.exceptions.CrateOpeningException;

import org.bukkit.Location;
import org.bukkit.entity.Player;

public interface Crate {

    <T extends CrateType> T getType();
    Location getLocation();

    @Deprecated
    default void openCrate(Player player) throws CrateOpeningException, CrateGenericException {
        // Always passes true, so this form always takes a key.
        openCrate(player, true);
    }

    void openCrate(Player player, boolean takeKey) throws CrateOpeningException, CrateGenericException;

}
