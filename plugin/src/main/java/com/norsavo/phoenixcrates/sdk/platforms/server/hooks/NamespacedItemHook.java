package com.norsavo.phoenixcrates.sdk.platforms.server.hooks;

import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.Nullable;

/**
 * A hook into an item plug-in whose items are named "namespace:id".
 */
public interface NamespacedItemHook {

    /**
     * The namespace, e.g. "nexo".
     */
    String getNamespace();

    /**
     * The id of the plug-in's item, or null when the item is not one of its items.
     */
    @Nullable
    String getIdFromItem(ItemStack item);

    /**
     * A new stack of the item with that id, or null when there is none.
     */
    @Nullable
    ItemStack getItemFromId(String id);
}
