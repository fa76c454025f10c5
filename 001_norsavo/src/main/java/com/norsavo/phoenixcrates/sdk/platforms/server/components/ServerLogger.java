/*
 * Implements the SDK Logger by forwarding to the java.util.logging logger of the Bukkit plugin,
 * mapping warn to WARNING and error to SEVERE.
 */
package com.norsavo.phoenixcrates.sdk.platforms.server.components;

import com.norsavo.phoenixcrates.api.sdk.logger.Logger;
import com.norsavo.phoenixcrates.sdk.platforms.server.ServerPlugin;

import java.util.logging.Level;

public class ServerLogger implements Logger {

    private ServerPlugin plugin;

    public ServerLogger(ServerPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public void info(String message) {
        // Each call fetches the logger through the plugin instead of caching it.
        this.plugin.getOriginal().getLogger().info(message);
    }

    @Override
    public void warn(String message) {
        this.plugin.getOriginal().getLogger().warning(message);
    }

    @Override
    public void error(String message) {
        this.plugin.getOriginal().getLogger().severe(message);
    }

    @Override
    public void info(String message, Throwable t) {
        this.plugin.getOriginal().getLogger().log(Level.INFO, message, t);
    }

    @Override
    public void warn(String message, Throwable t) {
        this.plugin.getOriginal().getLogger().log(Level.WARNING, message, t);
    }

    @Override
    public void error(String message, Throwable t) {
        this.plugin.getOriginal().getLogger().log(Level.SEVERE, message, t);
    }

    @Override
    public void debug(String message) {
        // Debug output is dropped unless the plugin has debug enabled; when on it is logged at
        // WARNING with a "[DEBUG]" prefix and no space, e.g. "[DEBUG]loaded".
        if (this.plugin.isDebugEnabled())
            this.plugin.getOriginal().getLogger().log(Level.WARNING, "[DEBUG]" + message);
    }

    @Override
    public void debug(String message, Throwable t) {
        if (this.plugin.isDebugEnabled())
            this.plugin.getOriginal().getLogger().log(Level.WARNING, "[DEBUG]" + message, t);
    }


    /**
     * warning and severe are plain aliases for warn and error, matching the java.util.logging
     * method names.
     */
    public void warning(String message) {
        warn(message);
    }

    public void severe(String message) {
        error(message);
    }
}
