/*
 * Registers a silent hook for the CraftEngine plugin that is always reported as compatible and
 * creates CraftEngineProvider instances on request.
 */
package com.norsavo.phoenixcrates.sdk.hooks.craftengine;

import com.norsavo.phoenixcrates.sdk.platforms.server.hooks.PluginHookProvider;
import com.norsavo.phoenixcrates.sdk.platforms.server.hooks.ServerHook;

public class CraftEngineHookProvider extends PluginHookProvider {

    public CraftEngineHookProvider() {
        super("CraftEngine");
        setSilent(true);
    }

    @Override
    public boolean isCompatible() {
        return true;
    }

    @Override
    public ServerHook createHook() {
        CraftEngineProvider hook = new CraftEngineProvider();
        // The hook gets this provider before it is returned, so it is never handed out unbound.
        hook.unsafe().setProvider(this);
        return hook;
    }
}
