/*
 * Supplies crate items from the head database hook under the "hdb" namespace, looking up each head
 * by its stored id. createDefault yields null when the hook is disabled or the id is unknown, and
 * HookItem.build then falls back to the dirt placeholder.
 */
package com.norsavo.phoenixcrates.limbo.item.hooks;

import com.norsavo.phoenixcrates.PhoenixCrates;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.adapter.Adaptable;
import com.norsavo.phoenixcrates.limbo.item.BaseItem;
import com.norsavo.phoenixcrates.limbo.item.adapter.BaseItemAdapter;
import com.norsavo.phoenixcrates.sdk.hooks.headdatabase.HeadDatabaseHookProvider;
import com.norsavo.phoenixcrates.sdk.hooks.headdatabase.HeadDatabaseProvider;
import com.norsavo.phoenixcrates.sdk.platforms.server.rich.RItemStack;

import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;

@Adaptable(adapter = BaseItemAdapter.class)
public class HeadDatabaseItem extends HookItem {
    /**
     * Matches the "hdb" case in BaseItemAdapter.deserialize, so saved heads read back as this
     * class.
     */
    public static final String NAMESPACE = "hdb";

    public HeadDatabaseItem(String id) {
        super(id);
    }

    @Override
    protected RItemStack createDefault() {
        PhoenixCrates plugin = PhoenixCrates.getLegacyInstance();
        // This returns null instead of createFailedHook, so the lore shown names the invalid id
        // and not a missing hook.
        if(!plugin.getHookRegistry().isHookEnabled(HeadDatabaseHookProvider.class)) {
            return null;
        }

        HeadDatabaseProvider provider = plugin.getHookRegistry().getHook(HeadDatabaseProvider.class);

        ItemStack extracted = provider.getItemFromId(id);
        return extracted != null ? RItemStack.of(extracted) : null;
    }

    @NotNull
    @Override
    public BaseItem clone() {
        // The new instance is built from the id only.
        return new HeadDatabaseItem(id);
    }

    @Override
    public String getNamespace() {
        return NAMESPACE;
    }
}
