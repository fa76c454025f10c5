/*
 * Defines the plugin's main settings: each field is bound to a configuration path by ConfigField,
 * and Lombok supplies accessors. The constructor fills in defaults, several of which depend on
 * Crates.getPlugin().getEdition(), so the plugin instance must exist before any instance is built.
 * Nested settings objects (database, placeholder currency, event actions) are created fresh per
 * instance. clone returns a new default instance instead of copying loaded values.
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

@Setter
@Getter
public class SettingsConfiguration extends PluginConfiguration implements com.norsavo.phoenixcrates.api.sdk.config.PluginConfiguration {
    @ConfigField private boolean joinReminder;
    @ConfigField private Language language;
    @ConfigField private boolean notifyIfNewVersion;
    /**
     * Boolean wrappers here and in the command fields below can hold null; the constructor leaves
     * sendServerStatistics null outside the LITE edition.
     */
    @ConfigField(path = "send-server-statistics") private Boolean sendServerStatistics;
    @ConfigField(path = "error-reports") private Boolean errorReports;
    @ConfigField(path = "web-dashboard.enabled") private boolean webDashboardEnabled;
    @ConfigField(path = "web-dashboard.api-url") private String webDashboardUrl;

    @ConfigField private DatabaseConfigurationSettings database;
    @ConfigField(path = "performance.internal-pool-size") private int internalPoolSize;

    @ConfigField private boolean debug;

    @ConfigField(path = "crates.knockback") private double cratesKnockback;
    @ConfigField(path = "crates.quick-open") private boolean cratesQuickOpen;
    @ConfigField(path = "crates.disable-confirmation-menus") private boolean disableConfirmationMenus;
    @ConfigField(path = "crates.broadcast-message", compact = true) private List<String> broadcastMessage;
    /**
     * Besides the current path, the two older keys listed in legacyPaths are also mapped to this
     * field.
     */
    @ConfigField(path = "performance.crate-render-radius", legacyPaths = {"crates.render-radius", "crates.effects-despawn-range"}) private int cratesRenderRadius;
    @ConfigField(path = "performance.hologram-refresh-rate") private int hologramRefreshRate;
    @ConfigField(path = "key.mainhand") private boolean mainHandKey;

    @ConfigField(path = "cost-engines.placeholder") private PlaceholderCurrencySettings placeholderCurrency;
    @ConfigField(path = "event-actions") private EventActionsSettings eventActions;

    /**
     * Both command toggles and their alternatives are assigned only in the PREMIUM branch of the
     * constructor and stay null in other editions.
     */
    @ConfigField(path = "commands.virtual-keys.enabled") private Boolean virtualKeysCommandEnabled;
    @ConfigField(path = "commands.virtual-keys.alternative") private String virtualKeysCommandAlternative;
    @ConfigField(path = "commands.pay-key.enabled") private Boolean payKeyCommandEnabled;
    @ConfigField(path = "commands.pay-key.alternative") private String payKeyCommandAlternative;
    @ConfigField(path = "bedrock.forms") private boolean bedrockForms;
    @ConfigField(path = "bedrock.input-modes") private List<String> bedrockInputModes;
    @ConfigField(path = "bedrock.allow-opt-out") private boolean bedrockOptOut;
    @ConfigField(path = "bedrock.resize-chest-menus") private boolean bedrockResizeMenus;
    @ConfigField(path = "bedrock.icons.enabled") private boolean bedrockIcons;
    @ConfigField(path = "bedrock.icons.fallback-url") private String bedrockIconFallbackUrl;
    @ConfigField(path = "bedrock.icons.head-url") private String bedrockHeadUrl;
    @ConfigField(path = "backups.keep") private int backupsKeep;

    public SettingsConfiguration() {
        // productLicense is an inherited field; this empty value is always overwritten by the
        // edition branch below, empty for PREMIUM and null otherwise.
        this.productLicense = "";

        this.language = Language.UNDEFINED;
        this.notifyIfNewVersion = true;

        // Error reports default to on for every edition except LITE.
        this.errorReports = Crates.getPlugin().getEdition() != Edition.LITE;
        this.webDashboardEnabled = true;
        this.webDashboardUrl = "https://dashboard-api.example/v4/dashboard";

        this.database = new DatabaseConfigurationSettings();
        this.internalPoolSize = 5;

        this.debug = false;

        this.cratesKnockback = .6;
        this.cratesQuickOpen = true;
        this.disableConfirmationMenus = false;
        this.cratesRenderRadius = 15;
        this.hologramRefreshRate = 10;
        this.mainHandKey = true;
        this.placeholderCurrency = new PlaceholderCurrencySettings();
        this.eventActions = new EventActionsSettings();
        this.bedrockForms = true;
        this.bedrockInputModes = new ArrayList<>();
        this.bedrockOptOut = true;
        this.bedrockResizeMenus = true;
        this.bedrockIcons = true;
        this.bedrockIconFallbackUrl = "";
        this.bedrockHeadUrl = "https://mc-heads.net/head/%texture%";
        this.backupsKeep = 10;

        // PREMIUM enables the virtual-keys command and disables pay-key by default, each with an
        // alternative command name.
        if (Crates.getPlugin().getEdition() == Edition.PREMIUM) {
            this.productLicense = "";
            this.virtualKeysCommandEnabled = true;
            this.virtualKeysCommandAlternative = "virtualkeys";
            this.payKeyCommandEnabled = false;
            this.payKeyCommandAlternative = "paykey";
        } else {
            this.productLicense = null;
        }

        // Only LITE gets a default broadcast line (with %player%, %reward% and %crate%
        // placeholders and & colour codes) and statistics turned on; other editions leave both
        // null.
        if (Crates.getPlugin().getEdition() == Edition.LITE) {
            this.broadcastMessage = Lists.newArrayList("&ePlayer &a%player% &ejust got &6\"%reward%\" &ereward from the crate &6%crate%&e!");
            this.sendServerStatistics = true;
        } else {
            this.broadcastMessage = null;
            this.sendServerStatistics = null;
        }
    }

    @Override
    public Configuration clone() {
        // Returns a new default instance, so values loaded into this object are not carried over
        // to the clone.
        return new SettingsConfiguration();
    }

    /**
     * Treats a null wrapper as false, so reading it never fails on unboxing even when the edition
     * left it unset.
     */
    public boolean isErrorReports() {
        return Boolean.TRUE.equals(this.errorReports);
    }

    // Rates below 10 are raised to 10 and stored back
    public int getHologramRefreshRate() {
        // The getter writes the clamped value into the field: a loaded rate of 4 returns 10, and
        // the field holds 10 from then on, while 25 is returned unchanged.
        if (this.hologramRefreshRate < 10) {
            this.hologramRefreshRate = 10;
            return 10;
        }
        else return this.hologramRefreshRate;
    }
}
