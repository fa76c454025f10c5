/*
 * Wraps a plain JavaPlugin as a ServerPlugin so it can use the SDK components built in the
 * ServerPlugin constructor. Every lifecycle hook is empty and debug is off. getPlatform and
 * getCommandManager throw NotImplementedException, and getConfiguration returns fixed settings.
 */
package com.norsavo.phoenixcrates.sdk.platforms.server;

import com.norsavo.phoenixcrates.api.sdk.Platform;
import com.norsavo.phoenixcrates.api.sdk.config.PluginConfiguration;
import com.norsavo.phoenixcrates.sdk.platforms.server.commands.ServerCommandManager;
import com.norsavo.phoenixcrates.api.sdk.exceptions.NotImplementedException;

import org.bukkit.plugin.java.JavaPlugin;
import org.jetbrains.annotations.NotNull;

public class LegacyServerPlugin extends ServerPlugin {

    /**
     * Turns the constructor's checked exception into a RuntimeException, so callers need not
     * declare it.
     */
    public static LegacyServerPlugin wrap(JavaPlugin plugin) {
        try {
            return new LegacyServerPlugin(plugin);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private LegacyServerPlugin(JavaPlugin plugin) throws Exception {
        super(plugin);
    }

    @Override
    public void onInit() throws Exception {
    }

    @Override
    public void onLoad() throws Exception {
    }

    @Override
    public void onUnload() throws Exception {
    }

    @Override
    public void onReload() throws Exception {
    }

    @Override
    public boolean isDebugEnabled() {
        return false;
    }

    @Override
    public Platform getPlatform() {
        throw new NotImplementedException();
    }

    @Override
    public @NotNull ServerCommandManager getCommandManager() {
        // The inherited constructor still builds a ServerCommandManager, but it cannot be reached
        // through this getter.
        throw new NotImplementedException();
    }

    @Override
    public PluginConfiguration getConfiguration() {
        // Each call builds a new configuration object with an internal pool size of 10 and an
        // SQLite database.
        return new PluginConfiguration() {

            @Override
            public int getInternalPoolSize() {
                return 10;
            }

            @Override
            public com.norsavo.phoenixcrates.api.sdk.config.DatabaseConfiguration getDatabase() {
                return com.norsavo.phoenixcrates.api.sdk.config.DatabaseConfiguration.sqlite();
            }
        };
    }
}
