/*
 * Read-only reward view passed by the reroll and reward events, with items, commands, chance,
 * broadcast flag and alternative flag.
 */
package com.norsavo.phoenixcrates.internal.others.crate;

import java.util.List;

import org.bukkit.inventory.ItemStack;

public interface GenericReward {

    String getIdentifier();
    ItemStack getDisplayItem();
    List<ItemStack> getWinItems();
    List<String> getWinCommands();
    double getPercentage();
    boolean isBroadcast();
    boolean isAlternative();

}
