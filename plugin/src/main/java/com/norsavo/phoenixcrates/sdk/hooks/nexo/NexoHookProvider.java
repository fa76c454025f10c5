package com.norsavo.phoenixcrates.sdk.hooks.nexo;

import com.norsavo.phoenixcrates.sdk.platforms.server.hooks.PluginHookProvider;
import com.norsavo.phoenixcrates.sdk.platforms.server.hooks.ServerHook;

/**
 * Provider for the Nexo plugin. Its hook only translates items to and from ids.
 */
public class NexoHookProvider extends PluginHookProvider {

    public NexoHookProvider() {
        super("Nexo");
        setSilent(true);
    }

    @Override
    public boolean isCompatible() {
        return true;
    }

    @Override
    public ServerHook createHook() {
        NexoProvider hook = new NexoProvider();
        hook.unsafe().setProvider(this);
        return hook;
    }
}
