/*
 * Converts between ItemStacks and CraftEngine custom item ids in the "craftengine" namespace,
 * passing each lookup to CraftEngineItems. The hook holds no state, so init, load and unload are
 * empty and reload only calls the empty pair.
 */
package com.norsavo.phoenixcrates.sdk.hooks.craftengine;

import com.norsavo.phoenixcrates.sdk.platforms.server.hooks.NamespacedItemHook;
import com.norsavo.phoenixcrates.sdk.platforms.server.hooks.ServerHook;

import net.momirealms.craftengine.bukkit.api.CraftEngineItems;
import net.momirealms.craftengine.bukkit.item.BukkitItemDefinition;
import net.momirealms.craftengine.core.util.Key;

import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.Nullable;

public class CraftEngineProvider extends ServerHook implements NamespacedItemHook {

    protected CraftEngineProvider() {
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
        return "craftengine";
    }

    @Override
    public @Nullable String getIdFromItem(ItemStack itemStack) {
        Key key = CraftEngineItems.getCustomItemId(itemStack);
        // A stack CraftEngine does not recognise gives a null key and so a null id; otherwise the
        // Key's toString form is the id.
        return key == null ? null : key.toString();
    }

    @Override
    public @Nullable ItemStack getItemFromId(String id) {
        BukkitItemDefinition item = CraftEngineItems.byId(id);
        // An unknown id yields null rather than an exception, and a known one builds a fresh
        // Bukkit item from its definition.
        return item == null ? null : item.buildBukkitItem();
    }
}
