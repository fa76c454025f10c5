/*
 * Maps ItemStacks to eco custom item keys and back in the "eco" namespace through eco's Items
 * registry. The hook keeps no state, so its lifecycle methods do nothing.
 */
package com.norsavo.phoenixcrates.sdk.hooks.eco;

import com.norsavo.phoenixcrates.sdk.platforms.server.hooks.NamespacedItemHook;
import com.norsavo.phoenixcrates.sdk.platforms.server.hooks.ServerHook;
import com.willfp.eco.core.items.CustomItem;
import com.willfp.eco.core.items.Items;

import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.Nullable;

public class EcoProvider extends ServerHook implements NamespacedItemHook {

    protected EcoProvider() {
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
        return "eco";
    }

    @Override
    public @Nullable String getIdFromItem(ItemStack itemStack) {
        CustomItem customItem = Items.getCustomItem(itemStack);
        if(customItem == null) return null;
        // Only the key part of the item's namespaced key is returned; the namespace portion is
        // dropped.
        return customItem.getKey().getKey();
    }

    @Override
    public @Nullable ItemStack getItemFromId(String id) {
        // The id is handed to Items.lookup unchanged, and the stack of whatever it resolves to is
        // returned.
        return Items.lookup(id).getItem();
    }
}
