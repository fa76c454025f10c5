package com.norsavo.phoenixcrates.api.crate;

import com.norsavo.phoenixcrates.api.crate.engine.EngineData;
import com.norsavo.phoenixcrates.api.crate.engine.EngineType;

import org.bukkit.inventory.ItemStack;

/**
 * Settings shared by all crates of one type. getBlockType and getEngineData may return null, so
 * callers must check them. getKeyItemStack sits beside getKey, which also exposes the key's raw
 * item.
 */
public interface CrateType {

    /**
     * Gets whether the crate type is enabled.
     *
     * @return Whether the crate type is enabled.
     */
    boolean isEnabled();

    /**
     * Gets the crate type identifier.
     *
     * @return The crate type identifier.
     */
    String getIdentifier();

    /**
     * Gets the crate type display name.
     *
     * @return The crate type display name.
     */
    String getDisplayName();

    /**
     * Gets the crate block type.
     *
     * @return The crate block type if set, null otherwise.
     */
    CrateBlockType getBlockType();

    /**
     * Gets the crate engine type.
     *
     * @return The crate engine type.
     */
    EngineType getEngineType();

    /**
     * Gets the crate engine data.
     *
     * @return The crate engine data if set, null otherwise.
     */
    EngineData getEngineData();

    /**
     * Gets the cost of opening the crate.
     *
     * @return The cost of opening the crate.
     */
    double getOpenMoneyCost();

    /**
     * Gets the key item stack.
     *
     * @return The key item stack.
     */
    ItemStack getKeyItemStack();

    /**
     * Gets the crate key.
     *
     * @return The crate key.
     */
    CrateKey getKey();

}
