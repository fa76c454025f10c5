package com.norsavo.phoenixcrates.sdk.hooks.bettermodel;

import com.norsavo.phoenixcrates.sdk.platforms.server.hooks.PluginHookProvider;
import com.norsavo.phoenixcrates.sdk.platforms.server.hooks.ServerHook;

/**
 * Provider for the BetterModel plugin. Silent, since the plugin prints its own BetterModel status
 * lines while loading.
 */
public class BetterModelHookProvider extends PluginHookProvider {

    public BetterModelHookProvider() {
        super("BetterModel");
        setSilent(true);
    }

    @Override
    public boolean isCompatible() {
        return true;
    }

    @Override
    public ServerHook createHook() {
        BetterModelProvider hook = new BetterModelProvider();
        hook.unsafe().setProvider(this);
        return hook;
    }
}
