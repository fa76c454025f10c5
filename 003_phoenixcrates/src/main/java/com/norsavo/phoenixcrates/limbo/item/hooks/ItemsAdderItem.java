/*
 * Supplies crate items from the ItemsAdder hook by stored id. Unlike its sibling hook items, a
 * disabled hook returns createFailedHook, so players see "Hook not available"; only an unknown id
 * returns null and gets the invalid-id placeholder from HookItem.build.
 */
package com.norsavo.phoenixcrates.limbo.item.hooks;

import com.norsavo.phoenixcrates.PhoenixCrates;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.adapter.Adaptable;
import com.norsavo.phoenixcrates.limbo.item.BaseItem;
import com.norsavo.phoenixcrates.limbo.item.adapter.BaseItemAdapter;
import com.norsavo.phoenixcrates.sdk.hooks.itemsadder.ItemsAdderHookProvider;
import com.norsavo.phoenixcrates.sdk.hooks.itemsadder.ItemsAdderProvider;
import com.norsavo.phoenixcrates.sdk.platforms.server.rich.RItemStack;

import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;

@Adaptable(adapter = BaseItemAdapter.class)
public class ItemsAdderItem extends HookItem {
    /**
     * Equals the "itemsadder" case label in the adapter, so saved values read back as this class.
     */
    public static final String NAMESPACE = "itemsadder";

    public ItemsAdderItem(String id) {
        super(id);
    }

    @Override
    protected RItemStack createDefault() {
        PhoenixCrates plugin = PhoenixCrates.getLegacyInstance();
        if(!plugin.getHookRegistry().isHookEnabled(ItemsAdderHookProvider.class)) {
            // This placeholder is non-null, so HookItem.build runs it through override as if it
            // were the real item.
            return createFailedHook();
        }

        ItemsAdderProvider provider = plugin.getHookRegistry().getHook(ItemsAdderProvider.class);

        ItemStack extracted = provider.getItemFromId(id);
        return extracted != null ? RItemStack.of(extracted) : null;
    }

    @NotNull
    @Override
    public BaseItem clone() {
        // The clone keeps only the id.
        return new ItemsAdderItem(id);
    }

    @Override
    public String getNamespace() {
        return NAMESPACE;
    }
}
