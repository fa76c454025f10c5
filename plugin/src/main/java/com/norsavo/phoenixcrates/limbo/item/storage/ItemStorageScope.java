package com.norsavo.phoenixcrates.limbo.item.storage;

import java.util.Map;

import org.bukkit.inventory.ItemStack;

/**
 * Something that keeps its own copies of custom items (a crate type, a key). Items refer to one
 * copy as "scopeId:itemId"; ItemStorage resolves such references against these scopes.
 */
public interface ItemStorageScope {

    /**
     * The id that prefixes the references to this scope's items.
     */
    String getStorageScopeId();

    /**
     * The stored copies by item id. The map is the scope's own, so changes to it change the scope.
     */
    Map<String, ItemStack> getInternalStorageItems();
}
