package com.norsavo.phoenixcrates.sdk.platforms.server.hooks;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

/**
 * A hook provider for another server plug-in, known by its plugin.yml name: available when the
 * server has that plug-in, enabled when the plug-in is enabled.
 */
public abstract class PluginHookProvider extends AbstractHookProvider {

    public PluginHookProvider(String pluginName) {
        super(pluginName);
    }

    public Plugin getPlugin() {
        return Bukkit.getPluginManager().getPlugin(name);
    }

    @Override
    public boolean isAvailable() {
        return getPlugin() != null;
    }

    @Override
    public boolean isEnabled() {
        Plugin plugin = getPlugin();
        return plugin != null && plugin.isEnabled();
    }
}
