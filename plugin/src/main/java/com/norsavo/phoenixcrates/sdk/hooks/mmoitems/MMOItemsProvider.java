/*
 * Converts between MMOItems items and TYPE:ID strings: getIdFromItem joins the item's type name
 * and its id, and getItemFromId resolves the type, then asks the MMOItems plugin to build the
 * item. The lifecycle methods are empty, so reload only calls two methods that do nothing.
 */
package com.norsavo.phoenixcrates.sdk.hooks.mmoitems;

import com.norsavo.phoenixcrates.sdk.platforms.server.hooks.NamespacedItemHook;
import com.norsavo.phoenixcrates.sdk.platforms.server.hooks.ServerHook;

import net.Indyuce.mmoitems.MMOItems;
import net.Indyuce.mmoitems.api.Type;

import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.Nullable;

/**
 * Item hook for MMOItems; ids are TYPE:ID, e.g. "SWORD:CUTLASS". It holds no state.
 */
public class MMOItemsProvider extends ServerHook implements NamespacedItemHook {

    protected MMOItemsProvider() {
    }

    @Override
    public void init() {
    }

    @Override
    public void load() {
    }

    @Override
    public void unload() {
    }

    @Override
    public void reload() {
        unload();
        load();
    }

    @Override
    public String getNamespace() {
        return "mmoitem";
    }

    @Override
    public @Nullable String getIdFromItem(ItemStack itemStack) {
        String type = MMOItems.getTypeName(itemStack);
        String id = MMOItems.getID(itemStack);
        // Null when either part is missing, so an id such as SWORD:null is never produced.
        return type == null || id == null ? null : type + ":" + id;
    }

    @Override
    public @Nullable ItemStack getItemFromId(String id) {
        // Only the first colon separates the type from the item id.
        int separator = id.indexOf(':');
        if (separator < 0) return null;
        Type type = Type.get(id.substring(0, separator));
        // A:B:C gives type A and item id B:C. An unknown type returns null without asking the
        // plugin.
        return type == null ? null : MMOItems.plugin.getItem(type, id.substring(separator + 1));
    }
}
