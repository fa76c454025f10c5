// Stand-in for the Nexo API: item lookup by id and the id of a Nexo stack.
package com.nexomc.nexo.api;

import com.nexomc.nexo.NexoPlugin;
import com.nexomc.nexo.items.ItemBuilder;

import org.bukkit.inventory.ItemStack;

import standin.plugins.ItemCatalog;

public final class NexoItems {

    private NexoItems() {
    }

    /** Null when Nexo has no item of that id. */
    public static ItemBuilder itemFromId(String id) {
        ItemCatalog catalog = NexoPlugin.catalog();
        return catalog == null || !catalog.has(id) ? null : new ItemBuilder(() -> catalog.build(id));
    }

    /** Null when the stack is not a Nexo item. */
    public static String idFromItem(ItemStack item) {
        ItemCatalog catalog = NexoPlugin.catalog();
        return catalog == null ? null : catalog.idOf(item);
    }
}
