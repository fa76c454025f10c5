/*
 * Static shortcuts that let code without a plugin reference reach the running plugin's managers,
 * scheduler, logger, configuration, database provider and item storage. Every method reads the
 * single instance stored by the PhoenixCrates constructor through its deprecated legacy accessor,
 * so none of them works before that constructor has run.
 */
package com.norsavo.phoenixcrates;

import com.norsavo.phoenixcrates.configurations.SettingsConfiguration;
import com.norsavo.phoenixcrates.lib.common.services.services.database.DatabaseProvider;
import com.norsavo.phoenixcrates.limbo.item.ItemStorage;
import com.norsavo.phoenixcrates.managers.CratesManager;
import com.norsavo.phoenixcrates.managers.KeysManager;
import com.norsavo.phoenixcrates.managers.PlayersManager;
import com.norsavo.phoenixcrates.sdk.hooks.vault.VaultHookProvider;
import com.norsavo.phoenixcrates.sdk.platforms.server.components.ServerLogger;
import com.norsavo.phoenixcrates.sdk.platforms.server.components.ServerScheduler;

public class Crates {

    /**
     * Looks up the live instance on each call, so the result is whatever that instance holds at
     * the moment of the call.
     */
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

    public static ServerLogger getLogger() {
        return PhoenixCrates.getLegacyInstance().getLogger();
    }

    public static SettingsConfiguration getConfiguration() {
        return PhoenixCrates.getLegacyInstance().getConfiguration();
    }

    /**
     * Returns null until the plugin's onLoad has created the database provider.
     */
    public static DatabaseProvider getDatabaseProvider() {
        return PhoenixCrates.getLegacyInstance().getDatabaseProvider();
    }

    public static boolean isDebugEnabled() {
        return PhoenixCrates.getLegacyInstance().getConfiguration().isDebug();
    }

    /**
     * True only when the hook registry reports the Vault provider enabled, not merely when it was
     * registered in onInit.
     */
    public static boolean isVaultInstalled() {
        return PhoenixCrates.getLegacyInstance().getHookRegistry().isHookEnabled(VaultHookProvider.class);
    }

    public static ItemStorage getItemStorage() {
        return PhoenixCrates.getLegacyInstance().getItemStorage();
    }
}
