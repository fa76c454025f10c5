package com.norsavo.phoenixcrates.sdk.hooks.modelengine;

import com.norsavo.phoenixcrates.sdk.platforms.server.hooks.PluginHookProvider;
import com.norsavo.phoenixcrates.sdk.platforms.server.hooks.ServerHook;

/**
 * Provider for the ModelEngine plugin. Silent, since the plugin prints its own ModelEngine status
 * lines while loading.
 */
public class ModelEngineHookProvider extends PluginHookProvider {

    public ModelEngineHookProvider() {
        super("ModelEngine");
        setSilent(true);
    }

    @Override
    public boolean isCompatible() {
        return true;
    }

    @Override
    public ServerHook createHook() {
        ModelEngineHook hook = new ModelEngineHook();
        hook.unsafe().setProvider(this);
        return hook;
    }
}
