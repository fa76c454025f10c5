/*
 * Declares an experimental type that reports an ordinal, a name and an ItemStack from
 * getDisplayItem.
 */
package com.norsavo.phoenixcrates.api.crate.engine;

import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.ApiStatus;

@ApiStatus.Experimental
public interface EngineType {

    int getOrdinal();

    String getName();

    ItemStack getDisplayItem();

}
