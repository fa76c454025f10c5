/*
 * Registers a silent hook for the HeadDatabase plugin that is always reported as compatible and
 * creates HeadDatabaseProvider instances on request.
 */
package com.norsavo.phoenixcrates.sdk.hooks.headdatabase;

import com.norsavo.phoenixcrates.sdk.platforms.server.hooks.PluginHookProvider;
import com.norsavo.phoenixcrates.sdk.platforms.server.hooks.ServerHook;

public class HeadDatabaseHookProvider extends PluginHookProvider {

    public HeadDatabaseHookProvider() {
        super("HeadDatabase");
        setSilent(true);
    }

    @Override
    public boolean isCompatible() {
        return true;
    }

    @Override
    public ServerHook createHook() {
        HeadDatabaseProvider hook = new HeadDatabaseProvider();
        // The hook is bound to this provider before being returned, matching the other hook
        // providers.
        hook.unsafe().setProvider(this);
        return hook;
    }
}
