/*
 * Holds the plugin's general settings as fields marked with @ConfigField for the Configuration
 * base class, each starting at its declared default, with dotted paths given for nested keys.
 * Callers read values through the getters and change them through the setters. As the
 * PluginConfiguration, it always reports a SQLite database and exposes the internal pool size.
 */
package com.norsavo.phoenixcrates.configurations;

import com.norsavo.phoenixcrates.api.sdk.config.DatabaseConfiguration;
import com.norsavo.phoenixcrates.api.sdk.config.PluginConfiguration;
import com.norsavo.phoenixcrates.internal.language.Language;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.Configuration;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.annotations.ConfigField;

public class SettingsConfiguration extends Configuration implements PluginConfiguration {

    @ConfigField private boolean joinReminder = true;
    /**
     * Starts as UNDEFINED until setLanguage replaces it.
     */
    @ConfigField private Language language = Language.UNDEFINED;
    @ConfigField private boolean notifyIfNewVersion = true;
    @ConfigField private boolean debug = false;

    @ConfigField(
            path = "crates.knockback"
    ) private double cratesKnockback = 0.6;
    @ConfigField(
            path = "crates.quick-open"
    ) private boolean cratesQuickOpen = true;

    @ConfigField(
            path = "performance.internal-pool-size"
    ) private int internalPoolSize = 5;
    /**
     * The main key is performance.crate-render-radius, and the two older crates.* keys are listed
     * as legacy paths for the same value, which defaults to 15.
     */
    @ConfigField(
            path = "performance.crate-render-radius",
            legacyPaths = {
                    "crates.render-radius",
                    "crates.effects-despawn-range"
            }
    ) private int cratesRenderRadius = 15;
    @ConfigField(
            path = "performance.hologram-refresh-rate"
    ) private int hologramRefreshRate = 10;

    public SettingsConfiguration() {
        super();
    }

    @Override
    public Configuration clone() {
        return new SettingsConfiguration();
    }

    /**
     * Enforces a floor of 10 that the setter does not. A stored 4 is overwritten with 10 and 10 is
     * returned, while 25 is returned unchanged.
     */
    public int getHologramRefreshRate() {
        if(hologramRefreshRate < 10) {
            hologramRefreshRate = 10;
            return 10;
        }
        return hologramRefreshRate;
    }

    @Override
    public DatabaseConfiguration getDatabase() {
        return DatabaseConfiguration.sqlite();
    }

    public void setJoinReminder(boolean joinReminder) {
        this.joinReminder = joinReminder;
    }

    public void setLanguage(Language language) {
        this.language = language;
    }

    @SuppressWarnings("unused")
    public void setNotifyIfNewVersion(boolean notifyIfNewVersion) {
        this.notifyIfNewVersion = notifyIfNewVersion;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public void setCratesKnockback(double cratesKnockback) {
        this.cratesKnockback = cratesKnockback;
    }

    public void setCratesQuickOpen(boolean cratesQuickOpen) {
        this.cratesQuickOpen = cratesQuickOpen;
    }

    public void setInternalPoolSize(int internalPoolSize) {
        this.internalPoolSize = internalPoolSize;
    }

    public void setCratesRenderRadius(int cratesRenderRadius) {
        this.cratesRenderRadius = cratesRenderRadius;
    }

    public void setHologramRefreshRate(int hologramRefreshRate) {
        this.hologramRefreshRate = hologramRefreshRate;
    }

    public boolean isJoinReminder() {
        return joinReminder;
    }

    public Language getLanguage() {
        return language;
    }

    @SuppressWarnings("unused")
    public boolean isNotifyIfNewVersion() {
        return notifyIfNewVersion;
    }

    public boolean isDebug() {
        return debug;
    }

    public double getCratesKnockback() {
        return cratesKnockback;
    }

    public boolean isCratesQuickOpen() {
        return cratesQuickOpen;
    }

    @Override
    public int getInternalPoolSize() {
        return internalPoolSize;
    }

    public int getCratesRenderRadius() {
        return cratesRenderRadius;
    }

}
