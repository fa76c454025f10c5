/*
 * Holds the plugin's settings, each field bound to a configuration path through @ConfigField, with
 * Lombok generating plain getters and setters. The constructor sets the defaults, and several of
 * them depend on the running edition, which it reads from Crates.getPlugin() each time it runs.
 * The hand-written getters take the place of Lombok's for their fields and clamp or normalise the
 * stored value. Callers therefore see a sane number even when the file holds a negative or
 * out-of-range entry.
 */
package com.norsavo.phoenixcrates.configurations;

import com.google.common.collect.Lists;
import com.norsavo.phoenixcrates.Crates;
import com.norsavo.phoenixcrates.internal.language.Language;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.Configuration;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.annotations.ConfigField;
import com.norsavo.phoenixcrates.lib.common.utils.plugin.PluginConfiguration;
import com.norsavo.phoenixcrates.limbo.Edition;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class SettingsConfiguration extends PluginConfiguration
        implements com.norsavo.phoenixcrates.api.sdk.config.PluginConfiguration {

    @ConfigField
    private boolean joinReminder;
    @ConfigField
    private Language language;
    @ConfigField
    private boolean notifyIfNewVersion;
    /**
     * Boxed so that it can stay null; the constructor sets it to true only for the LITE edition.
     */
    @ConfigField(path = "send-server-statistics")
    private Boolean sendServerStatistics;
    /**
     * Boxed like sendServerStatistics; isErrorReports turns null into false.
     */
    @ConfigField(path = "error-reports")
    private Boolean errorReports;
    @ConfigField(path = "web-dashboard.enabled")
    private boolean webDashboardEnabled;
    @ConfigField(path = "web-dashboard.api-url")
    private String webDashboardUrl;
    @ConfigField
    private DatabaseConfigurationSettings database;

    @ConfigField(path = "performance.internal-pool-size")
    private int internalPoolSize;

    @ConfigField
    private boolean debug;

    @ConfigField(path = "crates.knockback")
    private double cratesKnockback;
    @ConfigField(path = "crates.quick-open")
    private boolean cratesQuickOpen;
    @ConfigField(path = "crates.disable-confirmation-menus")
    private boolean disableConfirmationMenus;
    /**
     * The constructor fills this default only for LITE; other editions start with null.
     */
    @ConfigField(path = "crates.broadcast-message", compact = true)
    private List<String> broadcastMessage;
    /**
     * The legacy paths name older keys for the same setting alongside the current performance
     * path.
     */
    @ConfigField(path = "performance.crate-render-radius", legacyPaths = {"crates.render-radius", "crates.effects-despawn-range"})
    private int cratesRenderRadius;
    @ConfigField(path = "performance.hologram-refresh-rate")
    private int hologramRefreshRate;
    @ConfigField(path = "performance.nearby-refresh-interval")
    private int nearbyRefreshInterval;
    @ConfigField(path = "performance.cooldown-display-interval")
    private int cooldownDisplayInterval;
    @ConfigField(path = "performance.cooldown-display-model-delay")
    private int cooldownDisplayModelDelay;
    @ConfigField(path = "performance.cooldown-display-fallback-animation-ticks")
    private int cooldownDisplayFallbackAnimationTicks;
    @ConfigField(path = "performance.cooldown-display-end-grace-ticks")
    private int cooldownDisplayEndGraceTicks;
    @ConfigField(path = "performance.cooldown-display-respawn-delay-ticks")
    private int cooldownDisplayRespawnDelayTicks;
    @ConfigField(path = "performance.leaderboard-rebuild-interval")
    private int leaderboardRebuildInterval;
    @ConfigField(path = "performance.placeholder-cache-size")
    private int placeholderCacheSize;
    @ConfigField(path = "performance.preview-rewards-cache-millis")
    private int previewRewardsCacheMillis;
    @ConfigField(path = "formatting.decimal-separator")
    private String decimalSeparator;
    @ConfigField(path = "key.mainhand")
    private boolean mainHandKey;

    @ConfigField(path = "cost-engines.placeholder")
    private PlaceholderCurrencySettings placeholderCurrency;

    @ConfigField(path = "event-actions")
    private EventActionsSettings eventActions;

    /**
     * These four command settings are assigned only in the PREMIUM branch of the constructor;
     * other editions leave them null.
     */
    @ConfigField(path = "commands.virtual-keys.enabled")
    private Boolean virtualKeysCommandEnabled;
    @ConfigField(path = "commands.virtual-keys.alternative")
    private String virtualKeysCommandAlternative;
    @ConfigField(path = "commands.pay-key.enabled")
    private Boolean payKeyCommandEnabled;
    @ConfigField(path = "commands.pay-key.alternative")
    private String payKeyCommandAlternative;

    @ConfigField(path = "bedrock.forms")
    private boolean bedrockForms;
    @ConfigField(path = "bedrock.input-modes")
    private List<String> bedrockInputModes;
    @ConfigField(path = "bedrock.allow-opt-out")
    private boolean bedrockOptOut;
    @ConfigField(path = "bedrock.resize-chest-menus")
    private boolean bedrockResizeMenus;

    @ConfigField(path = "bedrock.icons.enabled")
    private boolean bedrockIcons;
    @ConfigField(path = "bedrock.icons.fallback-url")
    private String bedrockIconFallbackUrl;
    @ConfigField(path = "bedrock.icons.head-url")
    private String bedrockHeadUrl;

    @ConfigField(path = "backups.keep")
    private int backupsKeep;

    /**
     * Sets every default before loading replaces any of them. It reads the edition several times,
     * so the plugin instance must already be available when this runs.
     */
    public SettingsConfiguration() {
        productLicense = "";
        language = Language.UNDEFINED;
        notifyIfNewVersion = true;
        // Every edition except LITE starts with error reports enabled.
        errorReports = Crates.getPlugin().getEdition() != Edition.LITE;
        webDashboardEnabled = true;
        webDashboardUrl = "https://dashboard-api.example/v4/dashboard";
        database = new DatabaseConfigurationSettings();
        internalPoolSize = 5;
        debug = false;
        cratesKnockback = 0.6D;
        cratesQuickOpen = true;
        disableConfirmationMenus = false;
        cratesRenderRadius = 15;
        hologramRefreshRate = 10;
        nearbyRefreshInterval = 30;
        cooldownDisplayInterval = 10;
        cooldownDisplayModelDelay = 4;
        cooldownDisplayFallbackAnimationTicks = 100;
        cooldownDisplayEndGraceTicks = 40;
        cooldownDisplayRespawnDelayTicks = 50;
        previewRewardsCacheMillis = 100;
        leaderboardRebuildInterval = 60;
        placeholderCacheSize = 256;
        decimalSeparator = ".";
        mainHandKey = true;
        placeholderCurrency = new PlaceholderCurrencySettings();
        eventActions = new EventActionsSettings();
        bedrockForms = true;
        bedrockInputModes = new ArrayList<>();
        bedrockOptOut = true;
        bedrockResizeMenus = true;
        bedrockIcons = true;
        bedrockIconFallbackUrl = "";
        bedrockHeadUrl = "https://mc-heads.net/head/%texture%";
        backupsKeep = 10;

        // Only PREMIUM gets defaults for the virtual-key and pay-key commands; the else branch
        // sets productLicense to null instead.
        if (Crates.getPlugin().getEdition() == Edition.PREMIUM) {
            productLicense = "";
            virtualKeysCommandEnabled = true;
            virtualKeysCommandAlternative = "virtualkeys";
            payKeyCommandEnabled = false;
            payKeyCommandAlternative = "paykey";
        } else {
            productLicense = null;
        }
        // The ternary yields a Boolean, so non-LITE editions get null rather than false.
        sendServerStatistics = Crates.getPlugin().getEdition() == Edition.LITE ? true : null;
        broadcastMessage = Crates.getPlugin().getEdition() == Edition.LITE ? Lists.newArrayList("&ePlayer &a%player% &ejust got &6\"%reward%\" &ereward from the crate &6%crate%&e!") : null;
    }

    /**
     * Returns a fresh instance built by the constructor, holding edition defaults rather than the
     * values currently loaded into this one.
     */
    @Override
    public Configuration clone() {
        return new SettingsConfiguration();
    }

    public boolean isErrorReports() {
        return Boolean.TRUE.equals(this.errorReports);
    }

    /**
     * Enforces a floor of 5; a configured 2 or a negative value both give 5.
     */
    public int getLeaderboardRebuildInterval() {
        return Math.max(5, this.leaderboardRebuildInterval);
    }

    /**
     * Enforces a floor of 16; a configured 8 gives 16, while 256 passes through.
     */
    public int getPlaceholderCacheSize() {
        return Math.max(16, this.placeholderCacheSize);
    }

    /**
     * Uses the first character after trimming, so " , " gives ',' and "ab" gives 'a'. A null or
     * blank value falls back to '.'.
     */
    public char getDecimalSeparator() {
        return this.decimalSeparator == null || this.decimalSeparator.trim().isEmpty() ? '.' : this.decimalSeparator.trim().charAt(0);
    }

    /**
     * Clamps into 0..5000: a configured 9000 gives 5000 and -1 gives 0.
     */
    public int getPreviewRewardsCacheMillis() {
        return Math.max(0, Math.min(5000, this.previewRewardsCacheMillis));
    }

    /**
     * A floor of 1 keeps the interval positive; 0 or any negative value gives 1.
     */
    public int getNearbyRefreshInterval() {
        return Math.max(1, this.nearbyRefreshInterval);
    }

    public int getCooldownDisplayInterval() {
        return Math.max(1, this.cooldownDisplayInterval);
    }

    /**
     * A floor of 1 like the other interval getters, so a configured 0 still yields a delay of 1.
     */
    public int getCooldownDisplayModelDelay() {
        return Math.max(1, this.cooldownDisplayModelDelay);
    }

    public int getCooldownDisplayFallbackAnimationTicks() {
        return Math.max(1, this.cooldownDisplayFallbackAnimationTicks);
    }

    /**
     * The floor here is 0, so zero is allowed and only negative values are raised.
     */
    public int getCooldownDisplayEndGraceTicks() {
        return Math.max(0, this.cooldownDisplayEndGraceTicks);
    }

    /**
     * The floor is 0, as with the end grace; a configured -5 gives 0.
     */
    public int getCooldownDisplayRespawnDelayTicks() {
        return Math.max(0, this.cooldownDisplayRespawnDelayTicks);
    }

    /**
     * Unlike the other getters, it writes the clamped value back into the field. A configured 4 is
     * stored as 10 and returned as 10, and later reads return the corrected value directly.
     */
    public int getHologramRefreshRate() {
        if (this.hologramRefreshRate < 10) {
            this.hologramRefreshRate = 10;
            return 10;
        }

        return this.hologramRefreshRate;
    }

}
