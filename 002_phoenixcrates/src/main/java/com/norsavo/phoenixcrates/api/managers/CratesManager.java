package com.norsavo.phoenixcrates.api.managers;

import com.norsavo.phoenixcrates.api.crate.CrateInstance;
import com.norsavo.phoenixcrates.api.crate.CrateType;
import com.norsavo.phoenixcrates.api.session.OpeningSession;

import java.util.List;
import java.util.Set;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;

/**
 * Manager interface for managing crates and their types.
 */
public interface CratesManager {
    /**
     * Retrieves all registered crate types.
     *
     * @return A list of all registered CrateType objects.
     */
    List<? extends CrateType> getRegisteredTypes();

    /**
     * Get the number of registered crate types.
     *
     * @return The number of registered crate types.
     */
    int countRegisteredTypes();

    /**
     * Retrieves a list of all CrateType objects.
     *
     * @return A list containing all CrateType objects.
     */
    List<? extends CrateType> getCrateTypes();

    /**
     * Retrieves a set of all crate identifiers.
     *
     * @return A set of unique crate identifiers.
     */
    Set<String> getCratesIdentifier();

    /**
     * Retrieves a CrateType object by its identifier.
     *
     * @param string The identifier of the desired CrateType.
     * @return The CrateType object corresponding to the identifier.
     */
    CrateType getTypeByIdentifier(String string);

    /**
     * Retrieves a CrateInstance object by its block.
     *
     * @param block The block of the desired CrateInstance.
     * @return The CrateInstance object corresponding to the block.
     */
    CrateInstance getCrateByBlock(Block block);

    /**
     * Retrieves a list of all OpeningSession objects for a given player.
     *
     * @param player The player to retrieve OpeningSession objects for.
     * @return A list of OpeningSession objects for the given player.
     */
    List<? extends OpeningSession> getPlayerOpeningSessions(Player player);
}
