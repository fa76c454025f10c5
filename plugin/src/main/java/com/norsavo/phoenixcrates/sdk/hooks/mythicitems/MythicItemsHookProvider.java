package com.norsavo.phoenixcrates.sdk.hooks.mythicitems;

import com.norsavo.phoenixcrates.sdk.platforms.server.hooks.PluginHookProvider;
import com.norsavo.phoenixcrates.sdk.platforms.server.hooks.ServerHook;

/**
 * Provider for MythicMobs items. Its hook also lets MythicMobs drop tables drop items of registered namespaces.
 */
public class MythicItemsHookProvider extends PluginHookProvider {

    public MythicItemsHookProvider() {
        super("MythicMobs");
        setSilent(true);
    }

    @Override
    public boolean isCompatible() {
        return true;
    }

    @Override
    public ServerHook createHook() {
        MythicItemsProvider hook = new MythicItemsProvider();
        hook.unsafe().setProvider(this);
        return hook;
    }
}
