package com.norsavo.phoenixcrates.sdk.hooks.placeholderapi;

import com.norsavo.phoenixcrates.sdk.platforms.server.hooks.PluginHookProvider;
import com.norsavo.phoenixcrates.sdk.platforms.server.hooks.ServerHook;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

/**
 * Provider for PlaceholderAPI. Its hook registers the given expansion while it is loaded.
 */
public class PlaceholderHookProvider extends PluginHookProvider {

    private final PlaceholderExpansion expansion;

    public PlaceholderHookProvider(PlaceholderExpansion expansion) {
        super("PlaceholderAPI");
        this.expansion = expansion;
        // The plugin prints its own PlaceholderAPI status line while loading.
        setSilent(true);
    }

    @Override
    public boolean isCompatible() {
        return true;
    }

    @Override
    public ServerHook createHook() {
        PlaceholderHook hook = new PlaceholderHook(this.expansion);
        hook.unsafe().setProvider(this);
        return hook;
    }
}
