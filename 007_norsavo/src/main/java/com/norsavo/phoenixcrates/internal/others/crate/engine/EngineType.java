/*
 * Describes an engine kind by ordinal, name and display item.
 */
package com.norsavo.phoenixcrates.internal.others.crate.engine;

import org.bukkit.inventory.ItemStack;

public interface EngineType {

    int getOrdinal();
    String getName();
    ItemStack getDisplayItem();
}
