/*
 * Supplies crate items from the ExecutableItems hook by looking up the stored id. createDefault
 * returns null both when the hook is disabled and when the id is unknown, and HookItem.build turns
 * that null into the invalid-id placeholder.
 */
package com.norsavo.phoenixcrates.limbo.item.hooks;

import com.norsavo.phoenixcrates.PhoenixCrates;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.adapter.Adaptable;
import com.norsavo.phoenixcrates.limbo.item.BaseItem;
import com.norsavo.phoenixcrates.limbo.item.adapter.BaseItemAdapter;
import com.norsavo.phoenixcrates.sdk.hooks.executableitems.ExecutableItemsHookProvider;
import com.norsavo.phoenixcrates.sdk.hooks.executableitems.ExecutableItemsProvider;
import com.norsavo.phoenixcrates.sdk.platforms.server.rich.RItemStack;

import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;

@Adaptable(adapter = BaseItemAdapter.class)
public class ExecutableItemsItem extends HookItem {
    /**
     * The adapter uses this constant as a case label, so a saved "executableitems:<id>" value
     * reads back as this class.
     */
    public static final String NAMESPACE = "executableitems";

    public ExecutableItemsItem(String id) {
        super(id);
    }

    @Override
    protected RItemStack createDefault() {
        PhoenixCrates plugin = PhoenixCrates.getLegacyInstance();
        // A disabled hook gives the same null as an unknown id, so players see the same
        // placeholder for both.
        if(!plugin.getHookRegistry().isHookEnabled(ExecutableItemsHookProvider.class)) {
            return null;
        }

        ExecutableItemsProvider provider = plugin.getHookRegistry().getHook(ExecutableItemsProvider.class);

        ItemStack extracted = provider.getItemFromId(id);
        return extracted != null ? RItemStack.of(extracted) : null;
    }

    @NotNull
    @Override
    public BaseItem clone() {
        // Only the id is carried into the new instance.
        return new ExecutableItemsItem(id);
    }

    @Override
    public String getNamespace() {
        return NAMESPACE;
    }
}
