/*
 * Read-only definition of a crate kind, grouping its identifier and name, block appearance, engine
 * type and data, money cost to open, and its key as both a CrateKey and an item stack.
 */
package com.norsavo.phoenixcrates.internal.others.crate;

import com.norsavo.phoenixcrates.internal.others.crate.engine.EngineData;
import com.norsavo.phoenixcrates.internal.others.crate.engine.EngineType;

import org.bukkit.inventory.ItemStack;

public interface CrateType {

    boolean isEnabled();
    String getIdentifier();
    String getDisplayName();
    CrateBlockType getBlockType();
    EngineType getEngineType();
    EngineData getEngineData();
    double getOpenMoneyCost();
    ItemStack getKeyItemStack();
    CrateKey getKey();

}
