package com.norsavo.phoenixcrates.limbo.item.storage;

import com.norsavo.phoenixcrates.api.internal.Item;
import com.norsavo.phoenixcrates.limbo.item.CustomItem;

import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.bukkit.inventory.ItemStack;

/**
 * Drops the stored copies of a scope that none of its items refer to any more.
 */
public final class ItemStorageCleaner {

    private ItemStorageCleaner() {
    }

    /**
     * Keeps only the entries of the scope's storage that one of the given items references as
     * "scopeId:itemId" with this scope's id. Null items and items that are not references are
     * ignored. Returns how many entries were removed.
     */
    public static int removeUnused(ItemStorageScope scope, Collection<? extends Item> usedItems) {
        Map<String, ItemStack> stored = scope.getInternalStorageItems();
        if (stored == null || stored.isEmpty())
            return 0;

        String prefix = scope.getStorageScopeId() + ":";
        Set<String> referenced = new HashSet<>();
        for (Item item : usedItems) {
            if (!(item instanceof CustomItem customItem) || !customItem.isReference())
                continue;
            String reference = customItem.getReference();
            if (reference != null && reference.startsWith(prefix))
                referenced.add(reference.substring(prefix.length()));
        }

        int before = stored.size();
        stored.keySet().retainAll(referenced);
        return before - stored.size();
    }
}
