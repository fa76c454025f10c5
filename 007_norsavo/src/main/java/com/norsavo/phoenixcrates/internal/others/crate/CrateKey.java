/*
 * Read-only description of a crate key: enabled, virtual and glowing flags, raw item and display
 * name.
 */
package com.norsavo.phoenixcrates.internal.others.crate;

import org.bukkit.inventory.ItemStack;

public interface CrateKey {

    boolean isEnabled();
    boolean isVirtual();
    boolean isGlowing();
    ItemStack getRawItemStack();
    String getDisplayName();
}
