package com.norsavo.phoenixcrates.api.crate.engine;

import org.bukkit.inventory.ItemStack;

/**
 * Engine of a crate type, identified by both an ordinal and a name, with an item for display.
 */
public interface EngineType {

    /**
     * Returns the ordinal of the engine type.
     *
     * @return The ordinal of the engine type.
     */
    int getOrdinal();

    /**
     * Returns the name of the engine type.
     *
     * @return The name of the engine type.
     */
    String getName();

    /**
     * Returns the display item of the engine type.
     *
     * @return The display item of the engine type.
     */
    ItemStack getDisplayItem();

}
