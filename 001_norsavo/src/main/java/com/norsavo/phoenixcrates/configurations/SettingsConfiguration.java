/*
 * Holds the plugin's settings as fields marked @ConfigField, some with explicit dotted paths, with
 * defaults set in the constructor and read through getters. Setters store values unchanged.
 * getHologramRefreshRate is the only getter that adjusts a stored value, and getThreadPoolSize
 * does not read stored data at all.
 */
package com.norsavo.phoenixcrates.configurations;

import com.norsavo.phoenixcrates.internal.language.Language;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.Configuration;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.annotations.ConfigField;
import com.norsavo.phoenixcrates.sdk.api.config.PluginConfiguration;

public class SettingsConfiguration extends Configuration implements PluginConfiguration {

    @ConfigField private boolean joinReminder;
    @ConfigField private Language language;
    @ConfigField private boolean notifyIfNewVersion;
    @ConfigField private boolean debug;
    @ConfigField(path = "crates.knockback") private double cratesKnockback;
    @ConfigField(path = "crates.quick-open") private boolean cratesQuickOpen;
    /**
     * Stored under the performance section; legacyPaths lists two older key names for this same
     * setting.
     */
    @ConfigField(path = "performance.crate-render-radius", legacyPaths = { "crates.render-radius", "crates.effects-despawn-range" }) private int cratesRenderRadius;
    @ConfigField(path = "performance.hologram-refresh-rate") private int hologramRefreshRate;

    /**
     * Sets defaults for every setting. language starts as UNDEFINED, and the refresh rate default
     * of 10 already meets the minimum that its getter enforces.
     */
    public SettingsConfiguration() {
        this.joinReminder = true;
        this.language = Language.UNDEFINED;
        this.notifyIfNewVersion = true;
        this.debug = false;
        this.cratesKnockback = .6;
        this.cratesQuickOpen = true;
        this.cratesRenderRadius = 15;
        this.hologramRefreshRate = 10;
    }

    @Override
    public Configuration clone() {
        // Returns a new instance holding the constructor defaults, not a copy of this object's
        // current field values.
        return new SettingsConfiguration();
    }

    public int getHologramRefreshRate() {
        // Values below 10 are raised to 10 and written back into the field, so later reads see the
        // corrected value: a stored 4 returns 10, while 20 returns 20 unchanged.
        if (this.hologramRefreshRate < 10) {
            this.hologramRefreshRate = 10;
            return 10;
        } else {
            return this.hologramRefreshRate;
        }
    }

    @Override
    public int getThreadPoolSize() {
        // Fixed at 5; no field backs this value.
        return 5;
    }

    public void setJoinReminder(boolean joinReminder) {
        this.joinReminder = joinReminder;
    }

    public void setLanguage(Language language) {
        this.language = language;
    }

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

    public int getCratesRenderRadius() {
        return cratesRenderRadius;
    }
}
