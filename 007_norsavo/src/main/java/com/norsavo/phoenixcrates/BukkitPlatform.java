/*
 * Boots the plugin under Bukkit. The constructor picks the edition from the declared plugin name,
 * seeds the data folder for premium, creates the core plugin object and its config worker, and
 * builds the console banner. On enable, settings are validated and opened. Lite then loads at
 * once, while premium starts a license login whose failure and success callbacks flip
 * licenseActivated, load or unload the core plugin, and add or remove a listener that blocks its
 * commands. Disable logs out, unloads, closes the config worker and shuts utilities down.
 */
package com.norsavo.phoenixcrates;

import com.google.common.collect.Lists;
import com.norsavo.phoenixcrates.api.sdk.Platform;
import com.norsavo.phoenixcrates.configurations.SettingsConfiguration;
import com.norsavo.phoenixcrates.internal.Files;
import com.norsavo.phoenixcrates.lib.common.utils.Utilities;
import com.norsavo.phoenixcrates.lib.common.utils.api.NorsaVoAPI;
import com.norsavo.phoenixcrates.lib.common.utils.api.ProductVersion;
import com.norsavo.phoenixcrates.lib.common.utils.api.authentication.AuthenticationHandler;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.workers.AsyncQueueConfigurationWorker;
import com.norsavo.phoenixcrates.lib.common.utils.utility.TimeUtil;
import com.norsavo.phoenixcrates.limbo.Edition;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.logging.Level;

import lombok.Getter;
import lombok.Setter;

import org.apache.commons.lang3.Validate;
import org.bukkit.Bukkit;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.plugin.java.JavaPlugin;

@Getter
public class BukkitPlatform extends JavaPlugin implements Platform {
    /**
     * Assigned first in the constructor, so getInstance already works during the rest of
     * construction.
     */
    private static BukkitPlatform INSTANCE;
    /**
     * Core plugin object; it stays null when the constructor throws before creating it, and
     * onEnable then does nothing.
     */
    private PhoenixCrates plugin;

    /**
     * Product and plan identifiers handed to the authentication handler; the plan is "premium" or
     * "lite" depending on the edition.
     */
    private String productId;
    private String planId;

    protected SettingsConfiguration configuration;
    protected AsyncQueueConfigurationWorker configurationWorker;

    /**
     * Created only on the premium path of onEnable, so it is null for lite and onDisable checks it
     * before logging out.
     */
    private AuthenticationHandler authenticator;
    /**
     * Banner lines printed to the console at enable; built after initialize so the version line
     * can include currentVersion.
     */
    @Setter
    protected List<String> header;

    /**
     * Set by the success callback after the core plugin loads and cleared by the failure callback
     * after it unloads; both read it so repeated results neither reload a loaded plugin nor unload
     * one that never loaded.
     */
    protected boolean licenseActivated;
    protected ProductVersion currentVersion;
    protected ProductVersion availableVersion;

    /**
     * Code of the last failed login, or -1 when the exception is not an API response error; the
     * command-blocking listener reads it live.
     */
    protected int errorCode;
    protected Exception errorException;
    /**
     * Registered on the first failure that reaches it and removed by the next success.
     */
    protected Listener invalidLicenseListener;
    /**
     * Records whether the data folder was absent when onEnable began.
     */
    private boolean pluginFolderCreatedOnEnable;

    public static BukkitPlatform getInstance() {
        return INSTANCE;
    }

    /**
     * Order matters: the core plugin must exist before initialize, because the config worker is
     * built from it, and the banner needs the currentVersion that initialize sets.
     */
    public BukkitPlatform() {
        try {
            INSTANCE = this;
            Edition edition = detectEdition();
            if (edition == Edition.PREMIUM) {
                initializeDataFolder();
            }
            plugin = new PhoenixCrates(this);
            initialize("phoenix-crates", edition == Edition.PREMIUM ? "premium" : "lite", new SettingsConfiguration());

            String productName = edition == Edition.PREMIUM ? "Phoenix Crates" : "Phoenix Crates Lite";
            header = Lists.newArrayList(
                    "§b  ____  §9  ____                               ",
                    "§b |  _ \\ §9 / ___|                              ",
                    "§b | |_) |§9| |       §2"+productName+" §bv" + currentVersion + "      ",
                    "§b |  __/ §9| |___    §8https://vendor.example/",
                    "§b |_|    §9 \\____|                             ",
                    "                                                 "
            );

        } catch(Exception ex) {
            getLogger().log(Level.SEVERE, "Error loading plugin", ex);
        }
    }

    private Edition detectEdition() {
        // Only the lite plugin name, in any letter case, selects LITE; every other declared name
        // is treated as PREMIUM.
        return "PhoenixCratesLite".equalsIgnoreCase(getDescription().getName()) ? Edition.LITE : Edition.PREMIUM;
    }

    private void initializeDataFolder() {
        // If Phoenix Crates Pro is installed, clone its data folder to ensure no data is lost
        // If the Lite Plan is installed, clone it instead
        File dataFolder = getDataFolder();

        // Runs only when the data folder does not exist yet, so existing data is left alone; the
        // Pro sibling folder is preferred over the Lite one, and with neither an empty folder is
        // made.
        if (!dataFolder.exists()) {
            File pluginsFolder = dataFolder.getParentFile();
            File phoenixCratesProFolder = new File(pluginsFolder, "PhoenixCratesPro");
            File phoenixCratesLiteFolder = new File(pluginsFolder, "PhoenixCratesLite");

            try {
                if (phoenixCratesProFolder.exists()) {
                    Files.cloneDirectory(phoenixCratesProFolder.toPath(), dataFolder.toPath());
                    getLogger().log(Level.SEVERE, "Cloned PhoenixCrates (Pro Plan) to plugin data folder.");
                } else if (phoenixCratesLiteFolder.exists()) {
                    Files.cloneDirectory(phoenixCratesLiteFolder.toPath(), dataFolder.toPath());
                    getLogger().log(Level.SEVERE, "Cloned PhoenixCrates (Lite Plan) to plugin data folder.");
                } else {
                    dataFolder.mkdirs();
                    getLogger().log(Level.SEVERE, "Created plugin data folder.");
                }
            } catch (IOException e) {
                // A failed clone is only logged; construction goes on regardless.
                getLogger().log(Level.SEVERE, "Failed to clone plugin data folder", e);
            }
        }
    }

    /**
     * Removes the license and commands keys from config.yml when running
     * as Lite. Runs after {@code validate()} and before {@code open()}.
     */
    private void stripLiteOnlyConfigKeys() {
        try {
            File file = configurationWorker.getConfigurationFile();
            // With no file there is nothing to strip; setting a key to null removes it from the
            // YAML before it is saved back.
            if (!file.exists()) return;
            YamlConfiguration yaml = YamlConfiguration.loadConfiguration(file);
            yaml.set("product-license", null);
            yaml.set("commands", null);
            yaml.save(file);
        } catch (IOException e) {
            // A failure only warns, and enabling continues with the keys still in the file.
            getLogger().log(Level.WARNING, "Failed to strip Lite-only keys from config.yml", e);
        }
    }

    /*
     * Plugin Initializer
     */

    protected void initialize(String productId, String planId, SettingsConfiguration configuration) {
        this.productId = productId;
        this.planId = planId;

        // Both versions start equal, so needUpdate reports false until a successful login supplies
        // a newer version.
        this.currentVersion = new ProductVersion(getDescription().getVersion());
        this.availableVersion = this.currentVersion;
        this.configuration = configuration;
        this.configurationWorker = new AsyncQueueConfigurationWorker(plugin, this.configuration, "config.yml");
    }

    @Override
    public void onEnable() {
        // Enabling is skipped when construction failed before the core plugin existed.
        if (plugin == null)
            return;

        try {
            pluginFolderCreatedOnEnable = !getDataFolder().exists();

            // Enables all utilities
            Utilities.enable(plugin);

            // Initial Header
            header.forEach(this::sendConsoleMessage);
            sendConsoleMessage("§eLoading settings...");
            configurationWorker.validate();

            // Lite has no license/commands sections; strip those keys
            // before the configuration is opened.
            if (plugin.getEdition() != Edition.PREMIUM) {
                stripLiteOnlyConfigKeys();
            }

            configurationWorker.open();

            // Lite builds skip the licensing flow entirely.
            if (plugin.getEdition() != Edition.PREMIUM) {
                // Lite path: init then load the core plugin, prune empty folders, print the
                // success banner and return without creating an authenticator.
                plugin.init();
                plugin.load();
                // Remove empty directories left in the data folder.
                Files.pruneEmptyDirectories(getDataFolder());
                sendConsoleMessage("");
                sendConsoleMessage("§aPlugin loaded successfully!");
                sendConsoleMessage("§7[Any questions or problems that may arise, contact us through");
                sendConsoleMessage("§7the website or our discord: https://vendor.example/media/discord]");
                sendConsoleMessage("");
                return;
            }

            // Register Authentication
            sendConsoleMessage("§eValidating license...");
            // The handler receives the stored license plus two callbacks, the first for a failed
            // authentication and the second for a success or grace-period result; the failure text
            // distinguishes a renewal by licenseActivated.
            authenticator = new AuthenticationHandler(
                    plugin, productId, planId, this.configuration.getProductLicense(),
                    exception -> {
                        // Only API response errors carry a code; any other exception yields -1,
                        // which falls through to the generic message.
                        errorCode = (exception instanceof NorsaVoAPI.ApiResponseException) ? ((NorsaVoAPI.ApiResponseException) exception).getErrorCode() : -1;
                        errorException = exception;
                        if(licenseActivated)
                            sendConsoleMessage(String.format("§4An error occurred while trying to renew authentication for %s:", getName()));
                        else
                            sendConsoleMessage(String.format("§4An error occurred while trying to authenticate %s:", getName()));

                        // For code 2 the callback returns here, before the command-blocking
                        // listener is registered and before any unload.
                        if(errorCode == 2) {
                            sendConsoleMessage("§cThere was an error validating your license.");
                            sendConsoleMessage("§cIt appears that it does not exist for this product. Make sure it is spelled correctly.");
                            return;
                        } else if(errorCode == 3) {
                            sendConsoleMessage("§cOops! Maximum concurrent sessions allowed reached.");
                            sendConsoleMessage("§cIf you have a reason for why you want to increase your number of concurrent sessions, contact us by our Discord.");
                        } else {
                            sendConsoleMessage("§c" + exception.getMessage());
                        }

                        if(invalidLicenseListener == null) {
                            // Built only once; later failures reuse it, and it picks up each new
                            // errorCode when a command runs.
                            invalidLicenseListener = new Listener() {
                                @EventHandler
                                public void onPlayerCommandPreprocess(PlayerCommandPreprocessEvent event) {
                                    // Drops the leading slash and takes the first word, so
                                    // "/crates open x" gives "crates"; only commands whose
                                    // lowercased name is among the command manager's names are
                                    // cancelled, and the rest pass through.
                                    String[] command = event.getMessage().substring(1).split(" ");
                                    if(!plugin.getCommandManager().getCommandNames().contains(command[0].toLowerCase())) return;

                                    event.setCancelled(true);
                                    Player player = event.getPlayer();
                                    if(errorCode == 2) {
                                        player.sendMessage("§cThis plugin is disabled. There was an error validating your license.");
                                        player.sendMessage("§cIt appears that your license does not exist for this product. Make sure it is spelled correctly (config.yml).");
                                        return;
                                    } else if (errorCode == 3) {
                                        player.sendMessage("§cThis plugin is disabled. Maximum concurrent sessions allowed reached.");
                                        player.sendMessage("§cIf you have a reason for why you want to increase your number of concurrent sessions, contact us by our Discord.");
                                        return;
                                    }
                                    player.sendMessage("§cThis plugin is disabled. An error occurred while trying to authenticate.");
                                    player.sendMessage("§cMessage: " + exception.getMessage());
                                }
                            };
                            Bukkit.getPluginManager().registerEvents(invalidLicenseListener, this);
                        }

                        // Unloading is needed only when an earlier success loaded the plugin; a
                        // first-time failure has nothing to unload.
                        if(!licenseActivated) return;

                        try {
                            if(plugin != null) plugin.unload();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        // Cleared so that the next success loads the core plugin again.
                        licenseActivated = false;
                    },
                    authenticationResponse -> {
                        // Any success or grace-period result lifts the command block set up by a
                        // failure.
                        if(invalidLicenseListener != null) {
                            HandlerList.unregisterAll(invalidLicenseListener);
                            invalidLicenseListener = null;
                        }
                        if(authenticationResponse.getException() != null) {
                            // Remaining grace time in whole seconds, clamped at zero: an expiry
                            // 90,500 ms ahead gives 90, and a past expiry gives 0.
                            long diff = authenticationResponse.getGracePeriodExpiry() - System.currentTimeMillis();
                            int seconds = (int) ((diff <= 0 ? 0 : diff) / 1000.0);

                            sendConsoleMessage(String.format("§4An error occurred while trying to authenticate %s:", getName()));
                            sendConsoleMessage("§eOh no! Apparently there was an error contacting our server. But don't worry, the grace period has been activated.");
                            sendConsoleMessage("§cGrace period will expire in " + TimeUtil.formatSecondsShort(seconds) + ", so contact us before that happens!");
                            sendConsoleMessage("§cError Message: " + authenticationResponse.getException());
                        } else {
                            sendConsoleMessage("§aGreat news! Your license is valid and active. Enjoy full access to all the features and benefits of this plugin.");
                            // When the server reports a version, it replaces availableVersion;
                            // otherwise the current version stays in place.
                            if(authenticationResponse.getCurrentVersion() != null) {
                                synchronized (availableVersion) {
                                    availableVersion = new ProductVersion(authenticationResponse.getCurrentVersion().get());
                                }
                            }
                            // Only results of -1, 0 and 1 print a message; any other compareTo
                            // value prints nothing.
                            switch (availableVersion.compareTo(currentVersion)) {
                                case -1: sendConsoleMessage("§dYou have a version that is not listed."); break;
                                case 0: sendConsoleMessage("No new version available!"); break;
                                case 1: sendConsoleMessage("§6New version found! Your current version is " + currentVersion + ", you can upgrade it to version " + availableVersion); break;
                            }
                        }

                        // Results after the first success stop here, so the core plugin is loaded
                        // only once.
                        if(licenseActivated) return;

                        try {
                            Validate.notNull(plugin);
                            plugin.init();
                            plugin.load();
                            // Remove empty directories left in the data folder.
                            Files.pruneEmptyDirectories(getDataFolder());
                            sendConsoleMessage("");
                            sendConsoleMessage("§aPlugin loaded successfully!");
                            sendConsoleMessage("§7[Any questions or problems that may arise, contact us through");
                            sendConsoleMessage("§7the website or our discord: https://vendor.example/discord]");
                            sendConsoleMessage("");
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            // On a load failure this plugin is disabled, and licenseActivated is
                            // still set to true just below.
                            Bukkit.getPluginManager().disablePlugin(this);
                        }
                        licenseActivated = true;
                    }
            );
            authenticator.login();
        } catch (Exception ex) {
            ex.printStackTrace();
            Bukkit.getPluginManager().disablePlugin(this);
        }
    }

    @Override
    public void onDisable() {
        // Log out of the authentication session
        if(authenticator != null)
            authenticator.logout();

        // Unload errors are only printed, so the config worker and utilities are still shut down
        // afterwards.
        if(plugin != null) {
            try {
                plugin.unload();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // Close the configuration worker
        configurationWorker.close();

        // Disables all utilities
        Utilities.disable();
    }

    /**
     * True only when the version reported at login compares higher than the running version.
     */
    public boolean needUpdate() {
        synchronized (availableVersion) {
            return availableVersion.compareTo(currentVersion) == 1;
        }
    }

    /*
     * Utilities Methods
     */

    protected void sendConsoleMessage(String message) {
        Bukkit.getConsoleSender().sendMessage(message);
    }

}
