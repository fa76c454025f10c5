/*
 * Turns items into HeadDatabase head ids and back, under the "hdb" namespace. A new
 * HeadDatabaseAPI is made on each call instead of being held, so the lifecycle methods have
 * nothing to set up or release.
 */
package com.norsavo.phoenixcrates.sdk.hooks.headdatabase;

import com.norsavo.phoenixcrates.sdk.platforms.server.hooks.NamespacedItemHook;
import com.norsavo.phoenixcrates.sdk.platforms.server.hooks.ServerHook;

import me.arcaniax.hdb.api.HeadDatabaseAPI;

import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.Nullable;

/**
 * Item hook for HeadDatabase heads, by head id. It holds no state.
 */
public class HeadDatabaseProvider extends ServerHook implements NamespacedItemHook {

    protected HeadDatabaseProvider() {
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
        // Both steps are empty, so a reload changes nothing for this hook.
        unload();
        load();
    }

    @Override
    public String getNamespace() {
        return "hdb";
    }

    @Override
    public @Nullable String getIdFromItem(ItemStack itemStack) {
        // The @Nullable return allows null for an item HeadDatabase does not recognise as one of
        // its heads.
        return new HeadDatabaseAPI().getItemID(itemStack);
    }

    @Override
    public @Nullable ItemStack getItemFromId(String id) {
        return new HeadDatabaseAPI().getItemHead(id);
    }
}
