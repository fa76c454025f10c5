/*
 * Registers the Geyser plugin as a hook source under the name "Geyser-Spigot" and builds a
 * GeyserHook, recording this provider on each new hook it creates.
 */
package com.norsavo.phoenixcrates.sdk.hooks.geyser;

import com.norsavo.phoenixcrates.sdk.platforms.server.hooks.PluginHookProvider;
import com.norsavo.phoenixcrates.sdk.platforms.server.hooks.ServerHook;

/**
 * Provider for Geyser. Used for Bedrock players when Floodgate is not installed.
 */
public class GeyserHookProvider extends PluginHookProvider {

    public GeyserHookProvider() {
        super("Geyser-Spigot");
        setSilent(true);
    }

    @Override
    public boolean isCompatible() {
        // Always compatible here: GeyserHook.load() throws when Geyser's API is not loaded.
        return true;
    }

    @Override
    public ServerHook createHook() {
        GeyserHook hook = new GeyserHook();
        hook.unsafe().setProvider(this);
        return hook;
    }
}
