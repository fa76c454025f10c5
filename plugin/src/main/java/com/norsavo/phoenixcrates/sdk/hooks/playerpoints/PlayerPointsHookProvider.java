/*
 * Declares PlayerPoints as the plugin this provider depends on, sets a description and a resource
 * page URL for it, and builds PlayerPointsHook instances. isCompatible always returns true.
 */
package com.norsavo.phoenixcrates.sdk.hooks.playerpoints;

import com.norsavo.phoenixcrates.sdk.platforms.server.hooks.PluginHookProvider;
import com.norsavo.phoenixcrates.sdk.platforms.server.hooks.ServerHook;

/**
 * Provider for the PlayerPoints plugin.
 */
public class PlayerPointsHookProvider extends PluginHookProvider {

    public PlayerPointsHookProvider() {
        super("PlayerPoints");
        setDescription("If you want to use PlayerPoints in this plugin install it.");
        setUrl("https://www.spigotmc.org/resources/playerpoints.80745/");
    }

    @Override
    public boolean isCompatible() {
        return true;
    }

    @Override
    public ServerHook createHook() {
        // Each call makes a new hook and links it back to this provider.
        PlayerPointsHook hook = new PlayerPointsHook();
        hook.unsafe().setProvider(this);
        return hook;
    }
}
