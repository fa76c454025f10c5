/*
 * Declares VotingPlugin as the plugin this provider depends on, sets a description and a resource
 * page URL for it, and builds VotingPluginHook instances. isCompatible always returns true.
 */
package com.norsavo.phoenixcrates.sdk.hooks.votingplugin;

import com.norsavo.phoenixcrates.sdk.platforms.server.hooks.PluginHookProvider;
import com.norsavo.phoenixcrates.sdk.platforms.server.hooks.ServerHook;

/**
 * Provider for the VotingPlugin plugin; its hook works with the players' vote points.
 */
public class VotingPluginHookProvider extends PluginHookProvider {

    public VotingPluginHookProvider() {
        super("VotingPlugin");
        setDescription("If you want to use VotingPlugin points in this plugin install it.");
        setUrl("https://www.spigotmc.org/resources/votingplugin.15358/");
    }

    @Override
    public boolean isCompatible() {
        return true;
    }

    @Override
    public ServerHook createHook() {
        // Each call makes a new hook linked back to this provider. No hook is cached here.
        VotingPluginHook hook = new VotingPluginHook();
        hook.unsafe().setProvider(this);
        return hook;
    }
}
