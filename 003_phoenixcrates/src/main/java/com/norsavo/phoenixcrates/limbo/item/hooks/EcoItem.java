/*
 * Supplies crate items from the eco hook by stored id under the "eco" namespace. When
 * createDefault returns null, HookItem.build shows the invalid-id placeholder instead.
 */
package com.norsavo.phoenixcrates.limbo.item.hooks;

import com.norsavo.phoenixcrates.PhoenixCrates;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.adapter.Adaptable;
import com.norsavo.phoenixcrates.limbo.item.BaseItem;
import com.norsavo.phoenixcrates.limbo.item.adapter.BaseItemAdapter;
import com.norsavo.phoenixcrates.sdk.hooks.eco.EcoHookProvider;
import com.norsavo.phoenixcrates.sdk.hooks.eco.EcoProvider;
import com.norsavo.phoenixcrates.sdk.platforms.server.rich.RItemStack;

import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;

/**
 * Names BaseItemAdapter as the adapter that reads and writes this type.
 */
@Adaptable(adapter = BaseItemAdapter.class)
public class EcoItem extends HookItem {

    public EcoItem(String extractedId) {
        super(extractedId);
    }

    @Override
    protected RItemStack createDefault() {
        PhoenixCrates plugin = PhoenixCrates.getLegacyInstance();
        // A disabled hook returns null here, not createFailedHook, so players see the invalid-id
        // placeholder instead of the hook-unavailable one.
        if(!plugin.getHookRegistry().isHookEnabled(EcoHookProvider.class)) {
            return null;
        }

        EcoProvider provider = plugin.getHookRegistry().getHook(EcoProvider.class);

        ItemStack extracted = provider.getItemFromId(id);
        // An id that the provider does not know also gives null.
        return extracted != null ? RItemStack.of(extracted) : null;
    }

    @Override
    public @NotNull BaseItem clone() {
        // The copy is rebuilt from the id alone.
        return new EcoItem(id);
    }

    @Override
    public String getNamespace() {
        return "eco";
    }

}
