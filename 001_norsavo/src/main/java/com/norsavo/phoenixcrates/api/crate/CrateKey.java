package com.norsavo.phoenixcrates.api.crate;

import org.bukkit.inventory.ItemStack;

/**
 * Key of a crate type. getRawItemStack is the stored item. Virtual and glowing are separate flags,
 * and isEnabled reports whether the key is on.
 */
public interface CrateKey {

    /**
     * Returns whether the key is enabled.
     *
     * @return Whether the key is enabled.
     */
    boolean isEnabled();

    /**
     * Returns whether the key is virtual.
     *
     * @return Whether the key is virtual.
     */
    boolean isVirtual();

    /**
     * Returns whether the key is glowing.
     *
     * @return Whether the key is glowing.
     */
    boolean isGlowing();

    /**
     * Returns the raw item stack of the key.
     *
     * @return The raw item stack of the key.
     */
    ItemStack getRawItemStack();

    /**
     * Returns the display name of the key.
     *
     * @return The display name of the key.
     */
    String getDisplayName();

}
