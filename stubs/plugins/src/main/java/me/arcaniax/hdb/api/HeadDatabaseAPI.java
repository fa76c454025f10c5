// Stand-in for the HeadDatabase API: a head by id and the id of a head stack.
package me.arcaniax.hdb.api;

import me.arcaniax.hdb.Main;

import org.bukkit.inventory.ItemStack;

import standin.plugins.ItemCatalog;

public class HeadDatabaseAPI {

    /** Null when no head has that id. */
    public ItemStack getItemHead(String id) {
        ItemCatalog catalog = Main.catalog();
        return catalog == null ? null : catalog.build(id);
    }

    /** Null when the stack is not a HeadDatabase head. */
    public String getItemID(ItemStack item) {
        ItemCatalog catalog = Main.catalog();
        return catalog == null ? null : catalog.idOf(item);
    }
}
