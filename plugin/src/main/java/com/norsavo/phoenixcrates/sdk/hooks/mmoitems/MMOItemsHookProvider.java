package com.norsavo.phoenixcrates.sdk.hooks.mmoitems;

import com.norsavo.phoenixcrates.sdk.platforms.server.hooks.PluginHookProvider;
import com.norsavo.phoenixcrates.sdk.platforms.server.hooks.ServerHook;

/**
 * Provider for the MMOItems plugin. Its hook translates items to and from TYPE:ID ids.
 */
public class MMOItemsHookProvider extends PluginHookProvider {

    public MMOItemsHookProvider() {
        super("MMOItems");
        setSilent(true);
    }

    @Override
    public boolean isCompatible() {
        return true;
    }

    @Override
    public ServerHook createHook() {
        MMOItemsProvider hook = new MMOItemsProvider();
        hook.unsafe().setProvider(this);
        return hook;
    }
}
