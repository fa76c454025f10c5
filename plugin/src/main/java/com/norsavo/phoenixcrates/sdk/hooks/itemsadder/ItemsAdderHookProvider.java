package com.norsavo.phoenixcrates.sdk.hooks.itemsadder;

import com.norsavo.phoenixcrates.sdk.platforms.server.hooks.PluginHookProvider;
import com.norsavo.phoenixcrates.sdk.platforms.server.hooks.ServerHook;

/**
 * Provider for the ItemsAdder plugin. Its hook only translates items to and from namespaced ids.
 */
public class ItemsAdderHookProvider extends PluginHookProvider {

    public ItemsAdderHookProvider() {
        super("ItemsAdder");
        setSilent(true);
    }

    @Override
    public boolean isCompatible() {
        return true;
    }

    @Override
    public ServerHook createHook() {
        ItemsAdderProvider hook = new ItemsAdderProvider();
        hook.unsafe().setProvider(this);
        return hook;
    }
}
