package com.norsavo.phoenixcrates.lib.common.services;

import com.norsavo.phoenixcrates.lib.common.services.services.database.DatabaseService;
import com.norsavo.phoenixcrates.lib.common.services.services.hologram.HologramService;
import com.norsavo.phoenixcrates.lib.common.services.services.watcher.WatcherService;
import com.norsavo.phoenixcrates.sdk.platforms.server.ServerPlugin;

import java.util.Objects;

/**
 * The plugin-wide services: databases, packet entity watching and holograms. Enabled once by the
 * plugin and disabled on shutdown.
 */
public final class Services {

    private static DatabaseService databaseService;
    private static WatcherService watcherService;
    private static HologramService hologramService;

    private Services() {
    }

    /**
     * Starts every service; a second call while enabled first disables the running ones.
     */
    public static void enable(ServerPlugin plugin) {
        if (databaseService != null) disable();
        databaseService = new DatabaseService();
        watcherService = new WatcherService(plugin);
        hologramService = new HologramService(plugin);
        watcherService.enable();
        hologramService.enable();
    }

    /**
     * Stops every service; calling it when they are not running does nothing.
     */
    public static void disable() {
        if (hologramService != null) hologramService.disable();
        if (watcherService != null) watcherService.disable();
        databaseService = null;
        watcherService = null;
        hologramService = null;
    }

    public static DatabaseService getDatabaseService() {
        return Objects.requireNonNull(databaseService, "Services not enabled");
    }

    public static WatcherService getWatcherService() {
        return Objects.requireNonNull(watcherService, "Services not enabled");
    }

    public static HologramService getHologramService() {
        return Objects.requireNonNull(hologramService, "Services not enabled");
    }
}
