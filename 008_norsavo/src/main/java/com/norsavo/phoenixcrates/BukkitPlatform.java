/*
 * Bukkit plugin entry point that builds the platform-independent PhoenixCrates engine and runs it
 * through the server's enable and disable lifecycle. The edition comes from the plugin's declared
 * name; it decides whether the data folder is seeded, whether config keys are stripped and whether
 * a license check gates startup. On the premium edition, onEnable starts an AuthenticationHandler
 * whose callbacks, onLicenseValid and onLicenseError, start the engine fully or in limited mode
 * and move licenseState between CHECKING, VALID, GRACE and SAFE_MODE. The same handler decides
 * whether paid official add-ons may load, and onDisable settles openings before the engine is
 * unloaded.
 */
package com.norsavo.phoenixcrates;

import com.google.common.collect.Lists;
import com.norsavo.phoenixcrates.api.sdk.Platform;
import com.norsavo.phoenixcrates.api.sdk.plugin.addons.AddonRefusedException;
import com.norsavo.phoenixcrates.configurations.SettingsConfiguration;
import com.norsavo.phoenixcrates.dashboard.CratesDashboard;
import com.norsavo.phoenixcrates.internal.ConsoleProblems;
import com.norsavo.phoenixcrates.internal.Files;
import com.norsavo.phoenixcrates.internal.OfficialAddon;
import com.norsavo.phoenixcrates.internal.ServerLinks;
import com.norsavo.phoenixcrates.internal.StartupProblem;
import com.norsavo.phoenixcrates.internal.Translations;
import com.norsavo.phoenixcrates.internal.UpdateNotices;
import com.norsavo.phoenixcrates.lib.common.utils.Utilities;
import com.norsavo.phoenixcrates.lib.common.utils.api.ErrorReporter;
import com.norsavo.phoenixcrates.lib.common.utils.api.NorsaVoAPI;
import com.norsavo.phoenixcrates.lib.common.utils.api.ProductVersion;
import com.norsavo.phoenixcrates.lib.common.utils.api.ServerLinkManager;
import com.norsavo.phoenixcrates.lib.common.utils.api.ServerLinkMetrics;
import com.norsavo.phoenixcrates.lib.common.utils.api.UpdateNotifier;
import com.norsavo.phoenixcrates.lib.common.utils.api.authentication.AuthenticationHandler;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.workers.AsyncQueueConfigurationWorker;
import com.norsavo.phoenixcrates.lib.common.utils.utility.TimeUtil;
import com.norsavo.phoenixcrates.limbo.Edition;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Level;

import lombok.Getter;
import lombok.Setter;

import org.apache.commons.lang3.Validate;
import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * PhoenixCrates's Bukkit lifecycle.
 *
 * @see PhoenixCrates the platform-independent facade it drives
 */
@SuppressWarnings("ResultOfMethodCallIgnored")
public class BukkitPlatform extends JavaPlugin implements Platform {

    /**
     * Set as the first step of the constructor, so getInstance already returns this object while
     * the rest of construction runs.
     */
    private static BukkitPlatform instance;

    /**
     * How the license is treated. The plugin never stops starting because of it: a
     * saved license keeps working through a grace period when the API cannot be
     * reached, an invalid one falls back to a limited mode.
     */
    public enum LicenseState {
        /**
         * Reported by getLicenseState for every non-premium edition, whatever the stored field
         * holds.
         */
        NOT_NEEDED,
        /**
         * Set at construction and again just before each premium login, until the first callback
         * arrives.
         */
        CHECKING,
        VALID,
        /**
         * The API was unreachable but a saved license is still honoured until graceExpiry.
         */
        GRACE,
        /**
         * Set by onLicenseError; the engine runs with only the key commands available.
         */
        SAFE_MODE
    }

    /**
     * Stays null if the constructor throws before creating it, and onEnable then returns at once.
     */
    @Getter private PhoenixCrates plugin;
    @Getter private String productId;
    @Getter private String planId;
    @Getter protected SettingsConfiguration configuration;
    @Getter protected AsyncQueueConfigurationWorker configurationWorker;
    @Getter private AuthenticationHandler authenticator;
    @Getter @Setter protected List<String> header;
    /**
     * True only once onLicenseValid has fully started the engine; onLicenseError clears it after
     * switching to limited mode.
     */
    @Getter protected boolean licenseActivated;
    @Getter protected ProductVersion currentVersion;
    protected ProductVersion availableVersion;
    @Getter private UpdateNotifier updateNotifier;
    @Getter private ServerLinkManager serverLinkManager;
    @Getter private ServerLinkMetrics serverLinkMetrics;
    @Getter private ErrorReporter errorReporter;

    // Info of the last license error.
    @Getter protected int errorCode;
    @Getter protected Exception errorException;

    /**
     * Volatile so that a state written by a license callback is seen by the other methods that
     * read it, whichever thread they run on.
     */
    private volatile LicenseState licenseState = LicenseState.CHECKING;
    /**
     * Epoch milliseconds at which the current grace period ends, copied from the last
     * unreachable-API response.
     */
    @Getter private volatile long graceExpiry;

    /**
     * Captured at the start of onEnable, before any step there can create the folder.
     */
    @Getter private boolean pluginFolderCreatedOnEnable;

    public static BukkitPlatform getInstance() {
        return instance;
    }

    public BukkitPlatform() {
        try {
            instance = this;

            // Detected before the engine exists, because a premium data folder must be seeded
            // before anything reads from it.
            Edition edition = detectEdition();

            if (edition == Edition.PREMIUM) {
                initializeDataFolder();
            }

            // Built before initialize, which hands this engine to the configuration worker.
            this.plugin = new PhoenixCrates(this);

            // Must come before the update notifier and the header, which read productId and
            // currentVersion set here.
            initialize("phoenix-crates", edition == Edition.PREMIUM ? "premium" : "lite", new SettingsConfiguration());

            // The lite edition reports under productId with a "-lite" suffix, so each edition
            // checks its own release line.
            this.updateNotifier = new UpdateNotifier(edition == Edition.PREMIUM ? productId : productId + "-lite", getDescription().getVersion(), getDataFolder(), getLogger());

            if (edition == Edition.LITE) {
                // Only the lite edition gets a server link manager; onEnable starts it only when
                // it is non-null.
                this.serverLinkManager = new ServerLinkManager(productId + "-lite", getDataFolder(), getLogger()).onChange(ServerLinks::announce);
            }

            String displayName = edition == Edition.PREMIUM ? "Phoenix Crates" : "Phoenix Crates Free";
            this.header = Lists.newArrayList(
                    "§b  ____  " + "§9  ____                               ",
                    "§b |  _ \\ " + "§9 / ___|                              ",
                    "§b | |_) |" + "§9| |       §2" + displayName + " §bv" + currentVersion + "      ",
                    "§b |  __/ " + "§9| |___    §8https://plugin-vendor.example/",
                    "§b |_|    " + "§9 \\____|                             ",
                    "                                                 ");
        } catch (Exception e) {
            // Construction failures are logged rather than thrown, so the server keeps loading
            // other plugins.
            getLogger().log(Level.SEVERE, "Error loading plugin", e);
        }
    }

    private Edition detectEdition() {
        // A plugin named PhoenixCratesLite (case ignored) is the lite edition; any other name
        // counts as premium.
        return "PhoenixCratesLite".equalsIgnoreCase(getDescription().getName()) ? Edition.LITE : Edition.PREMIUM;
    }

    /**
     * Runs once at construction on the premium plugin, clones data from the lite
     * or pro data folder if one exists and premium's own does not.
     */
    private void initializeDataFolder() {
        File dataFolder = getDataFolder();
        // An existing folder is never overwritten, so seeding only happens on first install.
        if (dataFolder.exists()) return;

        File parent = dataFolder.getParentFile();
        File proFolder = new File(parent, "PhoenixCratesPro");
        File liteFolder = new File(parent, "PhoenixCratesLite");
        try {
            // The Pro folder is preferred over the Lite one when both exist next to this plugin's
            // folder.
            if (proFolder.exists()) {
                Files.cloneDirectory(proFolder.toPath(), dataFolder.toPath());
                getLogger().log(Level.SEVERE, "Cloned PhoenixCrates (Pro Plan) to plugin data folder.");
            } else if (liteFolder.exists()) {
                Files.cloneDirectory(liteFolder.toPath(), dataFolder.toPath());
                getLogger().log(Level.SEVERE, "Cloned PhoenixCrates (Free Plan) to plugin data folder.");
            } else {
                dataFolder.mkdirs();
                getLogger().log(Level.SEVERE, "Created plugin data folder.");
            }
        } catch (IOException e) {
            // A failed clone is only logged; startup carries on with whatever the folder now
            // holds.
            getLogger().log(Level.SEVERE, "Failed to clone plugin data folder", e);
        }
    }

    /**
     * Removes the product-license and commands keys from config.yml, used on the
     * non-premium editions.
     */
    private void stripLiteOnlyConfigKeys() {
        try {
            File file = configurationWorker.getConfigurationFile();
            // Nothing to strip on first run, before the worker has written the file.
            if (!file.exists()) return;
            YamlConfiguration yaml = YamlConfiguration.loadConfiguration(file);
            yaml.set("product-license", null);
            yaml.set("commands", null);
            // Written back before configurationWorker.open, so the loaded settings never contain
            // the removed keys.
            yaml.save(file);
        } catch (IOException ex) {
            getLogger().log(Level.WARNING, "Failed to strip free-only keys from config.yml", ex);
        }
    }

    /**
     * Provide all mandatory parameters for the plugin
     *
     * @param productId     Product ID
     * @param planId        Product Plan ID
     * @param configuration Main configuration file object
     */
    protected void initialize(String productId, String planId, SettingsConfiguration configuration) {
        this.productId = productId;
        this.planId = planId;
        this.currentVersion = new ProductVersion(getDescription().getVersion());
        this.availableVersion = this.currentVersion;

        this.configuration = configuration;
        // The worker is tied to config.yml in the data folder and to the settings object filled
        // from it.
        this.configurationWorker = new AsyncQueueConfigurationWorker(plugin, this.configuration, "config.yml");
    }

    @Override
    public void onEnable() {
        if (plugin == null) return;
        try {
            // Must be read before validate and open, which may create the folder.
            this.pluginFolderCreatedOnEnable = !getDataFolder().exists();

            // Installed before anything can load add-ons, so every add-on passes through
            // checkAddon.
            this.plugin.getAddonRegistry().setGate(this::checkAddon);

            Utilities.enable(plugin);
            // Fills the online set Utilities keeps with players who are already connected when the
            // plugin is enabled.
            registerOnlinePlayers();
            header.forEach(this::sendConsoleMessage);

            sendConsoleMessage("§eLoading settings...");
            configurationWorker.validate();
            if (plugin.getEdition() != Edition.PREMIUM) {
                stripLiteOnlyConfigKeys();
            }
            // The order validate, strip, open lets the key removal land in the file before the
            // settings are read from it.
            configurationWorker.open();

            // Stops a reporter left from an earlier enable so that two never run at once.
            if (errorReporter != null) errorReporter.stop();
            this.errorReporter = ErrorReporter.start(this, plugin.getEdition().name(), configuration.isErrorReports());
            CratesDashboard.start(this, plugin, configuration);

            if (plugin.getEdition() != Edition.PREMIUM) {
                // Non-premium editions need no license, so the engine starts fully right here.
                plugin.startFull();

                Files.pruneEmptyDirectories(getDataFolder());

                sendConsoleMessage("");
                sendConsoleMessage("§aPlugin loaded successfully!");
                sendConsoleMessage("§7[Any questions or problems that may arise, contact us through");
                sendConsoleMessage("§7the website or our discord: https://plugin-vendor.example/media/discord]");
                sendConsoleMessage("");

                startUpdateNotifier();
                if (serverLinkManager != null) {
                    serverLinkManager.start();
                    // A null setting counts as permission; only an explicit false turns metrics
                    // off.
                    if (!Boolean.FALSE.equals(configuration.getSendServerStatistics())) {
                        this.serverLinkMetrics = new ServerLinkMetrics(this, serverLinkManager);
                        serverLinkMetrics.start();
                    }
                }
                // Returning here keeps the license code below for the premium edition only.
                return;
            }

            sendConsoleMessage("§eValidating license...");
            this.licenseState = LicenseState.CHECKING;
            this.authenticator = createAuthenticator(configuration.getProductLicense());
            // From here the engine starts only through the onLicenseValid or onLicenseError
            // callback.
            this.authenticator.login();

        } catch (StartupProblem problem) {
            problem.getLines().forEach(this::sendConsoleMessage);
            plugin.getLogger().debug("Startup failure", problem);
            // Any startup failure disables the plugin instead of leaving it half-running.
            Bukkit.getPluginManager().disablePlugin(this);
        } catch (Exception e) {
            sendConsoleMessage("§c[PhoenixCrates] Could not start: " + ConsoleProblems.rootMessage(e));
            sendConsoleMessage("§e[PhoenixCrates] Send the error below to our support on Discord: https://plugin-vendor.example/media/discord");
            getLogger().log(Level.SEVERE, "Startup failure", e);
            Bukkit.getPluginManager().disablePlugin(this);
        }
    }

    private AuthenticationHandler createAuthenticator(String key) {
        // Each handler is bound to one key; retryLicense builds a new one after the key is
        // reloaded.
        return new AuthenticationHandler(
                plugin,
                productId,
                planId,
                key,
                this::onLicenseError,
                this::onLicenseValid
        );
    }

    /* ================================================================== */
    /* LICENSE                                                            */
    /* ================================================================== */

    private void onLicenseError(Exception exception) {
        // Only API response errors carry a code; network and other failures get -1 and fall to the
        // default texts.
        int code = exception instanceof NorsaVoAPI.ApiResponseException
                ? ((NorsaVoAPI.ApiResponseException) exception).getErrorCode() : -1;
        // Repeats of one error are printed once: for example a code 3 failure while already in
        // SAFE_MODE with code 3 stays silent, but a later code 2 failure is announced.
        boolean announce = licenseState != LicenseState.SAFE_MODE || code != errorCode;
        errorCode = code;
        errorException = exception;
        licenseState = LicenseState.SAFE_MODE;

        if (announce) printLicenseProblem();

        try {
            // Three cases: a fully running engine is switched down, an engine that never started
            // is started in limited mode, and one already in limited mode is left as it is.
            if (licenseActivated) {
                plugin.enterSafeMode();
                plugin.getLogger().warn("The license stopped being valid, so PhoenixCrates switched to limited mode. Openings in progress were finished and given out first.");
            } else if (!plugin.isStarted()) {
                plugin.startSafeMode();
            }
        } catch (StartupProblem problem) {
            problem.getLines().forEach(this::sendConsoleMessage);
            plugin.getLogger().debug("Startup failure", problem);
            Bukkit.getPluginManager().disablePlugin(this);
        } catch (Exception e) {
            sendConsoleMessage("§c[PhoenixCrates] Could not start the limited mode: " + ConsoleProblems.rootMessage(e));
            getLogger().log(Level.SEVERE, "Limited mode failure", e);
        }
        // Cleared last, so the next valid response goes through the restart path in
        // onLicenseValid.
        licenseActivated = false;
    }

    private void onLicenseValid(NorsaVoAPI.AuthenticationResponse response) {
        LicenseState previous = licenseState;
        // A response that carries an exception means the check could not be made, not that the key
        // is bad.
        if (response.getException() != null) {
            // The API could not be reached: the saved license is used while the
            // grace period lasts.
            licenseState = LicenseState.GRACE;
            graceExpiry = response.getGracePeriodExpiry();
            // Grace is announced only when first entered, not on every later check that still
            // fails to reach the API.
            if (previous != LicenseState.GRACE) {
                long remaining = response.getGracePeriodExpiry() - System.currentTimeMillis();
                // Milliseconds left are cut to whole seconds and never go below zero; for example
                // 90,500 ms left gives 90 seconds.
                int seconds = (int) (remaining <= 0 ? 0 : remaining / 1000d);
                sendConsoleMessage("§e[PhoenixCrates] The license server could not be reached (" + ConsoleProblems.rootMessage(response.getException()) + "), so the saved license is used for now.");
                sendConsoleMessage("§e[PhoenixCrates] Everything keeps working for " + TimeUtil.formatSecondsShort(seconds) + ". It checks again on its own; if this lasts, contact us on Discord.");
            }
        } else {
            licenseState = LicenseState.VALID;
            // Announced only on a change into VALID, for example from CHECKING or GRACE, not on
            // each later successful check.
            if (previous != LicenseState.VALID) {
                sendConsoleMessage("§aGreat news! Your license is valid and active. Enjoy full access to all the features and benefits of this plugin.");
            }
        }
        // Reset so that describeLicenseProblem and the console texts no longer report the old
        // failure.
        errorCode = 0;
        errorException = null;

        // Already started: no second "loaded" announcement.
        if (licenseActivated) {
            return;
        }

        try {
            Validate.notNull(plugin);
            // After a safe-mode period the engine is switched up in place; otherwise this is the
            // first full start.
            boolean fromSafeMode = plugin.isSafeMode();
            if (fromSafeMode) {
                plugin.exitSafeMode();
            } else {
                plugin.startFull();
            }

            Files.pruneEmptyDirectories(getDataFolder());

            sendConsoleMessage("");
            sendConsoleMessage(fromSafeMode
                    ? "§aThe license is valid again: PhoenixCrates is fully running, no restart needed."
                    : "§aPlugin loaded successfully!");
            sendConsoleMessage("§7[Any questions or problems that may arise, contact us through");
            sendConsoleMessage("§7the website or our discord: https://plugin-vendor.example/discord]");
            sendConsoleMessage("");

            startUpdateNotifier();

            // Set only after the whole start path succeeds; on any failure it stays false and the
            // plugin is disabled.
            licenseActivated = true;
        } catch (StartupProblem problem) {
            problem.getLines().forEach(this::sendConsoleMessage);
            plugin.getLogger().debug("Startup failure", problem);
            Bukkit.getPluginManager().disablePlugin(this);
        } catch (Exception e) {
            sendConsoleMessage("§c[PhoenixCrates] Could not finish loading: " + ConsoleProblems.rootMessage(e));
            sendConsoleMessage("§e[PhoenixCrates] Send the error below to our support on Discord: https://plugin-vendor.example/media/discord");
            getLogger().log(Level.SEVERE, "Load failure", e);
            Bukkit.getPluginManager().disablePlugin(this);
        }
    }

    private void printLicenseProblem() {
        sendConsoleMessage("");
        sendConsoleMessage("§c[PhoenixCrates] License problem: " + licenseProblemConsole() + ".");
        // This text lists what limited mode still allows, so it must be kept in line with what the
        // engine does in safe mode.
        sendConsoleMessage("§e[PhoenixCrates] PhoenixCrates keeps running in limited mode: givekey, givekeyall, setkey, takekey, paykey, checkkeys and the virtual keys menu keep working, and keys given to offline players are kept. Crates, editors, add-ons and previews are off until it is fixed.");
        sendConsoleMessage("§e[PhoenixCrates] To fix it: " + licenseFixConsole());
        sendConsoleMessage("");
        // Sent to the engine's debug log so the full exception is still available without filling
        // the console.
        plugin.getLogger().debug("License failure", errorException);
    }

    private String licenseProblemConsole() {
        // Codes 4 and 5 share one text; any other value, including -1, falls to the generic
        // unreachable text.
        switch (errorCode) {
            case 2: return "the license key in config.yml does not exist for PhoenixCrates";
            case 3: return "the license is already used by the maximum number of servers at the same time";
            case 4:
            case 5: return "the license key was refused or has been disabled";
            // errorException may be null after a valid response, hence the placeholder text.
            default: return "the license could not be checked (" + (errorException == null ? "unknown error" : ConsoleProblems.rootMessage(errorException)) + ")";
        }
    }

    private String licenseFixConsole() {
        switch (errorCode) {
            case 2: return "copy your license key from plugin-vendor.example into product-license in plugins/PhoenixCrates/config.yml, then run /pc reload. No restart needed.";
            case 3: return "stop the other server that uses this license, or contact us on Discord for more sessions. It checks again every 5 minutes.";
            case 4:
            case 5: return "check that product-license in plugins/PhoenixCrates/config.yml holds the key shown on plugin-vendor.example, then run /pc reload. If it is right, contact us on Discord: https://plugin-vendor.example/media/discord";
            default: return "make sure this server can reach plugin-vendor.example. It checks again every 5 minutes on its own, or run /pc reload.";
        }
    }

    /** One-line player-facing reason for the current license problem. */
    public String describeLicenseProblem() {
        // Uses the same code groups as licenseProblemConsole; only the first line of each
        // translation is returned.
        switch (errorCode) {
            case 2: return Translations.t("safe-mode.reasons.not-found")[0];
            case 3: return Translations.t("safe-mode.reasons.max-sessions")[0];
            case 4:
            case 5: return Translations.t("safe-mode.reasons.disabled")[0];
            default: return Translations.t("safe-mode.reasons.unreachable", "%error%",
                    errorException == null ? "?" : ConsoleProblems.rootMessage(errorException))[0];
        }
    }

    /**
     * Retries the license from scratch: reloads config.yml, stops the running
     * authenticator and starts a new one.
     */
    public void retryLicense(CommandSender feedback) {
        // Feedback goes to whoever ran the command, which may be a player or the console.
        Translations.send(feedback, Translations.t("safe-mode.retrying"));
        try {
            // The worker is closed while the file is reread into the same settings object, then
            // reopened.
            configurationWorker.close();
            YamlConfiguration yaml = YamlConfiguration.loadConfiguration(configurationWorker.getConfigurationFile());
            configurationWorker.getReader().injectYamlSection(yaml, configuration);
            configuration.onLoad();
            configurationWorker.open();
        } catch (Exception ex) {
            Translations.send(feedback, Translations.t("error-processing", "%message%", ConsoleProblems.rootMessage(ex)));
            // On a config error the old authenticator is left running and no new check is made.
            return;
        }
        if (authenticator != null) {
            // The pending check is cancelled and the old session logged out, so two handlers never
            // report states at once.
            if (authenticator.getCurrentTask() != null) authenticator.getCurrentTask().cancel(false);
            authenticator.logout();
        }
        AuthenticationHandler fresh = createAuthenticator(configuration.getProductLicense());
        this.authenticator = fresh;
        // Login runs off the main thread; the check against SAFE_MODE runs back on it after a
        // delay of 40, so the callbacks have had time to set the state.
        plugin.getScheduler().runAsync(() -> {
            // The local handler is used here, so a later retry that replaces the field does not
            // change which handler this task logs in.
            fresh.login();
            plugin.getScheduler().runSync(() -> {
                // Feedback is only sent on failure; success is announced to the console by
                // onLicenseValid.
                if (licenseState == LicenseState.SAFE_MODE) {
                    Translations.send(feedback, Translations.t("safe-mode.still-invalid", "%reason%", describeLicenseProblem()));
                }
            }, 40L);
        });
    }

    public LicenseState getLicenseState() {
        // The edition check comes first, so the lite edition never shows a CHECKING or SAFE_MODE
        // state.
        if (plugin != null && plugin.getEdition() != Edition.PREMIUM) return LicenseState.NOT_NEEDED;
        return licenseState;
    }

    public long getGraceTimeLeftMillis() {
        // Zero once the grace period has passed, for example when graceExpiry is in the past.
        return Math.max(0, graceExpiry - System.currentTimeMillis());
    }

    @Override
    public void onDisable() {
        // Background checkers and the license session stop before the engine is touched.
        if (updateNotifier != null) updateNotifier.stop();
        if (serverLinkMetrics != null) serverLinkMetrics.stop();
        if (serverLinkManager != null) serverLinkManager.stop();
        if (authenticator != null) authenticator.logout();

        if (plugin != null) {
            // Settle the openings still in progress before the engine is unloaded.
            plugin.settleOpenings();
            try {
                plugin.unload();
            } catch (Exception error) {
                error.printStackTrace();
            }
            // Released after unload.
            plugin.releaseRuntime();
        }
        if (configurationWorker != null) configurationWorker.close();

        // Runs before Utilities.disable, since it needs Utilities still initialized to reach the
        // packet factory.
        uninjectPacketListeners();

        CratesDashboard.stop();
        if (errorReporter != null) {
            errorReporter.stop();
            // Nulled so that a later onEnable does not stop the same reporter again.
            errorReporter = null;
        }
        Utilities.disable();
    }

    // Adds the players already online to the online set Utilities keeps.
    private void registerOnlinePlayers() {
        try {
            // Utilities offers no method to add players here, so its static set is reached through
            // reflection.
            Field field = Utilities.class.getDeclaredField("ONLINE_PLAYERS");
            field.setAccessible(true);
            Set<UUID> online = (Set<UUID>) field.get(null);
            for (Player player : Bukkit.getOnlinePlayers()) {
                online.add(player.getUniqueId());
            }
        } catch (ReflectiveOperationException | ClassCastException exception) {
            // A failure only logs a warning; players already online are then missing from the set
            // until it is updated elsewhere.
            getLogger().log(Level.WARNING, "Could not register the players already online.", exception);
        }
    }

    private void uninjectPacketListeners() {
        // Skipped when Utilities never initialized, for example after a failed start.
        if (!Utilities.isInitialized()) return;
        for (Player player : Bukkit.getOnlinePlayers()) {
            try {
                Utilities.getNMSFactory().uninjectFakeEntityPacketListener(player);
            } catch (Exception | LinkageError exception) {
                getLogger().log(Level.WARNING, "Could not remove the packet listener of " + player.getName(), exception);
            }
        }
    }

    public boolean needUpdate() {
        // False when no notifier exists, for example when construction failed.
        return updateNotifier != null && updateNotifier.needUpdate();
    }

    public ProductVersion getAvailableVersion() {
        if (updateNotifier != null && updateNotifier.needUpdate()) {
            // A new version object is built from the latest version string each time this is
            // called.
            return new ProductVersion(updateNotifier.getLatest());
        }
        return this.currentVersion;
    }

    private void startUpdateNotifier() {
        // Both the missing notifier and the disabled setting skip the whole check.
        if (updateNotifier == null || !configuration.isNotifyIfNewVersion()) return;
        // The console line appears when the checker finds a version.
        updateNotifier.onUpdateFound(UpdateNotices::console);
        updateNotifier.start();
        // Announces a version change noticed since the previous run.
        if (updateNotifier.isJustUpdated()) UpdateNotices.consoleUpdated(updateNotifier);
    }

    /* ================================================================== */
    /* ADD-ONS                                                            */
    /* ================================================================== */

    /**
     * The add-on registry asks this before letting an add-on in. Only official
     * paid add-ons ({@link OfficialAddon}) are checked; every other add-on loads
     * as usual.
     */
    private void checkAddon(String fileName, Class<?> mainClass) {
        // Walk the class hierarchy, so subclasses of an official add-on class match too.
        Class<?> type = mainClass;
        // For example, an add-on class extending an official add-on base is not listed itself, but
        // its superclass is, so it is treated as that official add-on.
        while (type != null) {
            OfficialAddon addon = OfficialAddon.byMainClass(type.getName());
            if (addon != null) {
                // A free official add-on returns here without any ownership check.
                if (addon.isPaid()) requireOwnedAddon(fileName, addon.getProductId());
                return; // official add-on: allowed
            }
            // Ends at Object, whose superclass is null, when no class in the chain is listed.
            type = type.getSuperclass();
        }
        // Not an official add-on base: a third-party add-on, loads as usual.
    }

    private void requireOwnedAddon(String fileName, String productId) {
        // The authenticator is created only on the premium license path, so paid add-ons are
        // refused on other editions; refuseAddon throws, so the code below is not reached.
        if (this.authenticator == null) {
            refuseAddon(fileName, "it is a paid add-on, so it needs §c§lPhoenixCrates Premium§c with a valid license");
        }
        boolean owned;
        try {
            // Asks the current license session whether it owns the given add-on product.
            owned = this.authenticator.ownsAddon(productId);
        } catch (Exception exception) {
            // Ownership could not be confirmed: the add-on is refused, the plugin
            // keeps running. Re-checked on the next restart or reload.
            refuseAddon(fileName, "we §c§lcouldn't confirm that you own it§c (§f" + exception.getMessage() + "§c). It is checked again on the next restart or reload");
            return;
        }
        // A confirmed non-owner is refused with a separate message from the failed-check case.
        if (!owned) {
            refuseAddon(fileName, "it seems that §c§lyou don't own it");
        }
    }

    /** Throws, so the add-on never reaches a running state. */
    private void refuseAddon(String fileName, String reason) {
        sendConsoleMessage("");
        sendConsoleMessage("§4§l[!] §cThe §f§l" + fileName + "§c add-on didn't load because " + reason + "§c.");
        sendConsoleMessage("§cContact our support if you think there is a mistake: §fhttps://plugin-vendor.example/media/discord");
        sendConsoleMessage("");
        // The exception carries the refusal back to the add-on registry that called the gate; the
        // console lines are printed first.
        throw new AddonRefusedException();
    }

    protected void sendConsoleMessage(String message) {
        // The § colour codes in each message are passed to the console sender as they are.
        Bukkit.getConsoleSender().sendMessage(message);
    }
}
