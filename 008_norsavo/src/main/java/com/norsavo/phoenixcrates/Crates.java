/*
 * Static shortcuts to the running plugin, so code can reach its managers, scheduler, logger,
 * settings, database provider and item storage without holding a reference. Each getter fetches
 * the legacy singleton instance again on every call and caches nothing. The hook checks ask the
 * plugin's hook registry whether the provider class for that integration is enabled. The class
 * also keeps a per-thread label for the currency withdrawal in progress and sends debug messages
 * to a monitor that is created lazily.
 */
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
import com.norsavo.phoenixcrates.sdk.hooks.phoenixcurrencies.PhoenixCurrenciesHookProvider;
import com.norsavo.phoenixcrates.sdk.hooks.playerpoints.PlayerPointsHookProvider;
import com.norsavo.phoenixcrates.sdk.hooks.vault.VaultHookProvider;
import com.norsavo.phoenixcrates.sdk.hooks.votingplugin.VotingPluginHookProvider;
import com.norsavo.phoenixcrates.sdk.platforms.server.components.ServerLogger;
import com.norsavo.phoenixcrates.sdk.platforms.server.components.ServerScheduler;

import java.util.function.Supplier;

public class Crates {

    public static PhoenixCrates getPlugin() {
        return PhoenixCrates.getLegacyInstance();
    }

    public static PlayersManager getPlayersManager() {
        return PhoenixCrates.getLegacyInstance().getPlayersManager();
    }

    public static ServerScheduler getScheduler() {
        return PhoenixCrates.getLegacyInstance().getScheduler();
    }

    public static KeysManager getKeysManager() {
        return PhoenixCrates.getLegacyInstance().getKeysManager();
    }

    public static CratesManager getCratesManager() {
        return PhoenixCrates.getLegacyInstance().getCratesManager();
    }

    public static GlobalRewardStatsTracker getGlobalRewardStatsTracker() {
        // Reached through the crates manager, so it returns whatever tracker that manager
        // currently holds.
        return PhoenixCrates.getLegacyInstance().getCratesManager().getGlobalRewardStatsTracker();
    }

    public static ItemStorage getItemStorage() {
        return PhoenixCrates.getLegacyInstance().getItemStorage();
    }

    public static boolean isVaultInstalled() {
        // Answers from the hook registry's enabled state for the provider class, and the other
        // five checks below work the same way.
        return PhoenixCrates.getLegacyInstance().getHookRegistry().isHookEnabled(VaultHookProvider.class);
    }

    public static boolean isPlayerPointsInstalled() {
        return PhoenixCrates.getLegacyInstance().getHookRegistry().isHookEnabled(PlayerPointsHookProvider.class);
    }

    public static boolean isVotingPluginInstalled() {
        return PhoenixCrates.getLegacyInstance().getHookRegistry().isHookEnabled(VotingPluginHookProvider.class);
    }

    public static boolean isExcellentEconomyInstalled() {
        return PhoenixCrates.getLegacyInstance().getHookRegistry().isHookEnabled(ExcellentEconomyHookProvider.class);
    }

    public static boolean isPhoenixCurrenciesInstalled() {
        return PhoenixCrates.getLegacyInstance().getHookRegistry().isHookEnabled(PhoenixCurrenciesHookProvider.class);
    }

    public static boolean isBetterModelInstalled() {
        return PhoenixCrates.getLegacyInstance().getHookRegistry().isHookEnabled(BetterModelHookProvider.class);
    }

    public static ServerLogger getLogger() {
        return PhoenixCrates.getLegacyInstance().getLogger();
    }

    public static SettingsConfiguration getConfiguration() {
        return PhoenixCrates.getLegacyInstance().getConfiguration();
    }

    public static boolean isDebugEnabled() {
        // Read from the current settings object on every call, so a changed setting applies from
        // the next check.
        return PhoenixCrates.getLegacyInstance().getConfiguration().isDebug();
    }

    public static DatabaseProvider getDatabaseProvider() {
        return PhoenixCrates.getLegacyInstance().getDatabaseProvider();
    }

    /**
     * The label of the currency withdrawal running on this thread, for currency plug-ins that
     * record a reason with each transaction.
     */
    private static final ThreadLocal<Supplier<String>> TRANSACTION_LABEL = new ThreadLocal<>();

    /**
     * Runs a withdrawal with its human label current; the label is only built when asked for.
     */
    public static void labelledTransaction(String id, Supplier<String> label, Runnable withdraw) {
        // The outer label is saved so nested calls restore it when they finish rather than
        // clearing it. For example, if outer call A wraps inner call B, the label reads B inside B
        // and then A again once B returns.
        Supplier<String> previous = TRANSACTION_LABEL.get();
        TRANSACTION_LABEL.set(label);
        try {
            // The label supplier is only stored here, not evaluated, so building the text costs
            // nothing unless a currency hook asks for it.
            withdraw.run();
        } finally {
            // Runs in finally so a withdrawal that throws still restores the earlier label, and a
            // stale label does not carry over to later work on the same thread.
            TRANSACTION_LABEL.set(previous);
        }
    }

    /**
     * The label of the withdrawal running on this thread, or null outside one.
     */
    public static String getTransactionLabel() {
        Supplier<String> label = TRANSACTION_LABEL.get();
        // Calls the supplier each time it is asked, so two reads within one withdrawal build the
        // label twice.
        return label == null ? null : label.get();
    }

    /**
     * Stays null until the first debug message arrives while debug is enabled.
     */
    private static DebugExecutorMonitor debugHandler;

    public static void debug(String message) {
        // Returns before touching the monitor, so with debug off no monitor is ever created or
        // started.
        if(!isDebugEnabled())
            return;

        // The first enabled message creates the monitor and starts its periodic logging once, and
        // later messages reuse that same monitor.
        if(debugHandler == null) {
            debugHandler = new DebugExecutorMonitor(PhoenixCrates.getLegacyInstance());
            debugHandler.startPeriodicLogging();
        }

        debugHandler.debug(message);
    }
}
