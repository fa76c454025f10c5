package com.norsavo.phoenixcrates;

import com.norsavo.phoenixcrates.configurations.SettingsConfiguration;
import com.norsavo.phoenixcrates.lib.common.services.services.database.DatabaseProvider;
import com.norsavo.phoenixcrates.limbo.debug.DebugExecutorMonitor;
import com.norsavo.phoenixcrates.limbo.item.ItemStorage;
import com.norsavo.phoenixcrates.managers.CratesManager;
import com.norsavo.phoenixcrates.managers.KeysManager;
import com.norsavo.phoenixcrates.managers.PlayersManager;
import com.norsavo.phoenixcrates.managers.crates.rewards.GlobalRewardStatsTracker;
import com.norsavo.phoenixcrates.sdk.hooks.bettermodel.BetterModelHookProvider;
import com.norsavo.phoenixcrates.sdk.hooks.excellenteconomy.ExcellentEconomyHookProvider;
import com.norsavo.phoenixcrates.sdk.hooks.playerpoints.PlayerPointsHookProvider;
import com.norsavo.phoenixcrates.sdk.hooks.vault.VaultHookProvider;
import com.norsavo.phoenixcrates.sdk.hooks.votingplugin.VotingPluginHookProvider;
import com.norsavo.phoenixcrates.sdk.platforms.server.components.ServerLogger;
import com.norsavo.phoenixcrates.sdk.platforms.server.components.ServerScheduler;

/**
 * Static accessors for the plugin's components.
 */
public class Crates {

    /**
     * Created lazily by the first debug message sent while debug is enabled, and never cleared
     * here. Its periodic logging therefore keeps running after debug is turned off.
     */
    private static DebugExecutorMonitor debugHandler;

    /*
     * Getters
     */
    /**
     * Gets the plugin.
     *
     * @return The plugin.
     */
    public static PhoenixCrates getPlugin() {
        // Every accessor in this class goes through here on each call; apart from the debug
        // monitor, nothing is cached.
        return PhoenixCrates.getLegacyInstance();
    }

    /**
     * Gets the players manager.
     *
     * @return The players manager.
     */
    public static PlayersManager getPlayersManager() {
        return getPlugin().getPlayersManager();
    }

    /**
     * Gets the server's scheduler.
     *
     * @return The server's scheduler.
     */
    public static ServerScheduler getScheduler() {
        return getPlugin().getScheduler();
    }

    /**
     * Gets the keys manager.
     *
     * @return The keys manager.
     */
    public static KeysManager getKeysManager() {
        return getPlugin().getKeysManager();
    }

    /**
     * Gets the crates manager.
     *
     * @return The crates manager.
     */
    public static CratesManager getCratesManager() {
        return getPlugin().getCratesManager();
    }
    
    /**
     * Gets the global reward statistics tracker.
     *
     * @return The global reward stats tracker.
     */
    public static GlobalRewardStatsTracker getGlobalRewardStatsTracker() {
        // Resolved through the crates manager rather than the plugin itself.
        return getCratesManager().getGlobalRewardStatsTracker();
    }

    /**
     * Gets the items storage.
     *
     * @return The items storage.
     */
    public static ItemStorage getItemStorage() {
        return getPlugin().getItemStorage();
    }

   /**
     * Checks whether Vault is installed.
     *
     * @return The Vault installation status.
     */
    public static boolean isVaultInstalled() {
        // Reports the hook registry's enabled state for the provider class, not only whether the
        // other plugin's files are present.
        return getPlugin().getHookRegistry().isHookEnabled(VaultHookProvider.class);
    }

    /**
     * Checks whether PlayerPoints is installed.
     *
     * @return The PlayerPoints installation status.
     */
    public static boolean isPlayerPointsInstalled() {
        return getPlugin().getHookRegistry().isHookEnabled(PlayerPointsHookProvider.class);
    }

    /**
     * Checks whether VotingPlugin is installed.
     *
     * @return The VotingPlugin installation status.
     */
    public static boolean isVotingPluginInstalled() {
        return getPlugin().getHookRegistry().isHookEnabled(VotingPluginHookProvider.class);
    }

    /**
     * Checks whether ExcellentEconomy is installed.
     *
     * @return The ExcellentEconomy installation status.
     */
    public static boolean isExcellentEconomyInstalled() {
        return getPlugin().getHookRegistry().isHookEnabled(ExcellentEconomyHookProvider.class);
    }

    /**
     * Checks whether BetterModel is installed.
     *
     * @return The BetterModel installation status.
     */
    public static boolean isBetterModelInstalled() {
        return getPlugin().getHookRegistry().isHookEnabled(BetterModelHookProvider.class);
    }

    /**
     * Gets the logger.
     *
     * @return The logger.
     */
    public static ServerLogger getLogger() {
        // Returns the plugin's ServerLogger rather than a java.util.logging logger.
        return getPlugin().getLogger();
    }

	/*
     * Settings
	 */

    /**
     * Gets the settings.
     *
     * @return The settings.
     */
    public static SettingsConfiguration getConfiguration() {
        return getPlugin().getConfiguration();
    }

    /**
     * Checks if debug is enabled.
     *
     * @return If debug is enabled
     */
    public static boolean isDebugEnabled() {
        // Read from the current settings object, so a configuration reload changes the answer.
        return getConfiguration().isDebug();
    }

    /**
     * Gets the database.
     *
     * @return The database.
     */
    public static DatabaseProvider getDatabaseProvider() {
        return getPlugin().getDatabaseProvider();
    }

    /*
     * Utilities
     */
    /**
     * Sends a debug message, provided that debug is enabled.
     *
     * @param message The message to send.
     */
    public static void debug(String message) {
        // The setting is read on every call, so toggling debug takes effect immediately. While it
        // is off, no monitor is created.
        if (!isDebugEnabled()) return;

        if (Crates.debugHandler == null) {
            debugHandler = new DebugExecutorMonitor(getPlugin());
            debugHandler.startPeriodicLogging();
        }

        debugHandler.debug(message);
    }
}
