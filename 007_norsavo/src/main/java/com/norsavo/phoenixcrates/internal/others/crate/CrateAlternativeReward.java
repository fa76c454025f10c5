/*
 * Read-only view of an alternative reward: enabled state, item, display name, commands, and
 * virtual and broadcast flags.
 */
package com.norsavo.phoenixcrates.internal.others.crate;

import java.util.List;

import org.bukkit.inventory.ItemStack;

public interface CrateAlternativeReward {

    boolean isEnabled();
    ItemStack getItemStack();
    String getDisplayName();
    boolean isVirtual();
    boolean isBroadcast();
    List<String> getCommands();

}
