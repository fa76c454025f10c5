/*
 * Turns items into ItemsAdder namespaced ids and back, under the "itemsadder" namespace, through
 * the static CustomStack lookups. The hook keeps no fields, so init, load, unload and reload have
 * no work to do.
 */
package com.norsavo.phoenixcrates.sdk.hooks.itemsadder;

import com.norsavo.phoenixcrates.sdk.platforms.server.hooks.NamespacedItemHook;
import com.norsavo.phoenixcrates.sdk.platforms.server.hooks.ServerHook;

import dev.lone.itemsadder.api.CustomStack;

import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.Nullable;

/**
 * Item hook for ItemsAdder; ids are namespaced ids such as "myitems:ruby". It holds no state.
 */
public class ItemsAdderProvider extends ServerHook implements NamespacedItemHook {

    protected ItemsAdderProvider() {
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
        return "itemsadder";
    }

    @Override
    public @Nullable String getIdFromItem(ItemStack itemStack) {
        // An item that is not an ItemsAdder item gives a null CustomStack, and so a null id
        // instead of an exception.
        CustomStack customStack = CustomStack.byItemStack(itemStack);
        return customStack == null ? null : customStack.getNamespacedID();
    }

    @Override
    public @Nullable ItemStack getItemFromId(String id) {
        // An id ItemsAdder does not know, such as "myitems:rubby", gives a null CustomStack and so
        // a null item.
        CustomStack customStack = CustomStack.getInstance(id);
        return customStack == null ? null : customStack.getItemStack();
    }
}
