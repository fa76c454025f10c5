package com.norsavo.phoenixcrates.sdk.hooks.floodgate;

import com.norsavo.phoenixcrates.sdk.platforms.server.hooks.PluginHookProvider;
import com.norsavo.phoenixcrates.sdk.platforms.server.hooks.ServerHook;

/**
 * Provider for Floodgate. Its hook tells Bedrock players apart and sends them forms.
 */
public class FloodgateHookProvider extends PluginHookProvider {

    public FloodgateHookProvider() {
        super("floodgate");
        setSilent(true);
    }

    @Override
    public boolean isCompatible() {
        return true;
    }

    @Override
    public ServerHook createHook() {
        FloodgateHook hook = new FloodgateHook();
        hook.unsafe().setProvider(this);
        return hook;
    }
}
