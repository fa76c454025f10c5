/*
 * Registers a silent hook for the ExecutableItems plugin that is always reported as compatible and
 * creates ExecutableItemsProvider instances bound to this provider.
 */
package com.norsavo.phoenixcrates.sdk.hooks.executableitems;

import com.norsavo.phoenixcrates.sdk.platforms.server.hooks.PluginHookProvider;
import com.norsavo.phoenixcrates.sdk.platforms.server.hooks.ServerHook;

public class ExecutableItemsHookProvider extends PluginHookProvider {

    public ExecutableItemsHookProvider() {
        super("ExecutableItems");
        setSilent(true);
    }

    @Override
    public boolean isCompatible() {
        return true;
    }

    @Override
    public ServerHook createHook() {
        ExecutableItemsProvider hook = new ExecutableItemsProvider();
        // The provider is attached before the hook is returned, so callers receive a hook that
        // already knows its source.
        hook.unsafe().setProvider(this);
        return hook;
    }
}
