/*
 * Converts between Nexo items and their id strings by delegating both ways to NexoItems.
 * getNamespace reports the namespace nexo. The lifecycle methods are empty, so reload only calls
 * two methods that do nothing.
 */
package com.norsavo.phoenixcrates.sdk.hooks.nexo;

import com.nexomc.nexo.api.NexoItems;
import com.nexomc.nexo.items.ItemBuilder;
import com.norsavo.phoenixcrates.sdk.platforms.server.hooks.NamespacedItemHook;
import com.norsavo.phoenixcrates.sdk.platforms.server.hooks.ServerHook;

import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.Nullable;

/**
 * Item hook for Nexo. It holds no state.
 */
public class NexoProvider extends ServerHook implements NamespacedItemHook {

    protected NexoProvider() {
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
        return "nexo";
    }

    @Override
    public @Nullable String getIdFromItem(ItemStack itemStack) {
        return NexoItems.idFromItem(itemStack);
    }

    @Override
    public @Nullable ItemStack getItemFromId(String id) {
        ItemBuilder builder = NexoItems.itemFromId(id);
        // NexoItems returns a builder rather than an item, so the stack is built from it. An
        // unknown id gives a null builder, and so null.
        return builder == null ? null : builder.build();
    }
}
