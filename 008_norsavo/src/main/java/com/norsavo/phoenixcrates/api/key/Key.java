package com.norsavo.phoenixcrates.api.key;

import com.norsavo.phoenixcrates.api.internal.Item;
import com.norsavo.phoenixcrates.api.sdk.exceptions.NotImplementedException;

import org.bukkit.inventory.ItemStack;

/**
 * Key definitions. createItemStack throws NotImplementedException unless an implementation
 * overrides it.
 */
public interface Key {

    /**
     * Returns whether this key is enabled.
     */
    boolean isEnabled();

    /**
     * Returns whether this key is virtual.
     */
    boolean isVirtual();

    /**
     * Returns whether the key should glow.
     */
    boolean isGlowing();

    /**
     * Returns the plain item configured for this key.
     */
    Item getPlainItem();

    /**
     * Returns the configured key name.
     */
    String getDisplayName();

    /**
     * Creates the {@link ItemStack} representation of this key.
     */
    default ItemStack createItemStack() {
        throw new NotImplementedException();
    }

}
