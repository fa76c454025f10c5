/*
 * Static shortcuts to the PhoenixCrates singleton's managers, scheduler, logger and settings.
 * Every call reads getLegacyInstance() afresh, so each one throws NullPointerException if no
 * PhoenixCrates has been constructed yet.
 */
package com.norsavo.phoenixcrates;

import com.norsavo.phoenixcrates.configurations.SettingsConfiguration;
import com.norsavo.phoenixcrates.managers.CratesManager;
import com.norsavo.phoenixcrates.managers.PlayersManager;
import com.norsavo.phoenixcrates.sdk.platforms.server.components.ServerLogger;
import com.norsavo.phoenixcrates.sdk.platforms.server.components.ServerScheduler;

public class Crates {
    public static PlayersManager getPlayersManager() { return PhoenixCrates.getLegacyInstance().getPlayersManager(); }
    public static ServerScheduler getScheduler() { return PhoenixCrates.getLegacyInstance().getScheduler(); }
    public static CratesManager getCratesManager() { return PhoenixCrates.getLegacyInstance().getCratesManager(); }
    public static ServerLogger getLogger() { return PhoenixCrates.getLegacyInstance().getLogger(); }
    public static SettingsConfiguration getConfiguration() {
        return PhoenixCrates.getLegacyInstance().getConfiguration();
    }

    /**
     * Gives the same result as PhoenixCrates.isDebugEnabled. It also throws NullPointerException
     * while the platform's settings are still unset.
     */
    public static boolean isDebugEnabled() {
        return PhoenixCrates.getLegacyInstance().getConfiguration().isDebug();
    }
}
