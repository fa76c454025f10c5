/*
 * Bukkit entry point that owns the crates plugin object and its settings. The constructor builds
 * PhoenixCrates first, then the version and configuration worker that depend on it, then the
 * console banner. onEnable prints the banner, validates and opens config.yml, and runs the
 * plugin's init and load phases, disabling itself if any step throws. onDisable unloads the plugin
 * and closes the worker. Lombok generates a getter for every field, and PhoenixCrates reads the
 * settings, worker, versions and folder flag back through those getters.
 */
package com.norsavo.phoenixcrates;

import com.google.common.collect.Lists;
import com.norsavo.phoenixcrates.configurations.SettingsConfiguration;
import com.norsavo.phoenixcrates.lib.common.utils.Utilities;
import com.norsavo.phoenixcrates.lib.common.utils.api.ProductVersion;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.workers.AsyncQueueConfigurationWorker;
import com.norsavo.phoenixcrates.sdk.api.Platform;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import lombok.Getter;
import lombok.Setter;
import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

@Getter
public class BukkitPlatform extends JavaPlugin implements Platform {

    /**
     * Assigned in the constructor, so the static getter returns the most recently constructed
     * platform.
     */
    @Getter
    private static BukkitPlatform instance;

    private PhoenixCrates plugin;
    private String productId;
    protected SettingsConfiguration configuration;
    protected AsyncQueueConfigurationWorker configurationWorker;
    @Setter
    protected List<String> header = new ArrayList<>();
    protected ProductVersion currentVersion;
    protected ProductVersion availableVersion;
    private boolean pluginFolderCreatedOnEnable;

    public BukkitPlatform() {
        try {
            instance = this;
            // Created before initialize because the configuration worker is handed this object. If
            // its constructor throws, plugin stays null, and both onEnable and onDisable skip it.
            this.plugin = new PhoenixCrates(this);
            initialize("phoenix-crates", new SettingsConfiguration());
            // Built after initialize so the banner shows the loaded version instead of null.
            header = Lists.newArrayList(
                    "§b  ____  §9  ____                               ",
                    "§b |  _ \\ §9 / ___|                              ",
                    "§b | |_) |§9| |       §2Phoenix Crates Lite §bv" + currentVersion + "      ",
                    "§b |  __/ §9| |___    §8https://crates-vendor.example/",
                    "§b |_|    §9 \\____|                             ",
                    "                                                 "
            );
        } catch (Exception ex) {
            getLogger().log(Level.SEVERE, "Error loading plugin", ex);
        }
    }

    /**
     * The version comes from the plugin description, and availableVersion starts as the same
     * object as currentVersion. The worker binds the settings object to config.yml.
     */
    protected void initialize(String productId, SettingsConfiguration configuration) {
        this.productId = productId;
        this.currentVersion = new ProductVersion(getDescription().getVersion());
        this.availableVersion = currentVersion;
        this.configuration = configuration;
        this.configurationWorker = new AsyncQueueConfigurationWorker(plugin, this.configuration, "config.yml");
    }

    @Override
    public void onEnable() {
        if(plugin == null)
            return;

        try {
            // Captured before any other step in this method, so it reflects whether the data
            // folder was absent when enable began.
            this.pluginFolderCreatedOnEnable = !getDataFolder().exists();
            Utilities.enable(plugin);

            header.forEach(this::sendConsoleMessage);
            sendConsoleMessage("§eLoading settings...");
            // Settings are validated and opened before the plugin's init and load phases run.
            configurationWorker.validate();
            configurationWorker.open();

            try {
                plugin.init();
                plugin.load();

                sendConsoleMessage("");
                sendConsoleMessage("§aPlugin loaded successfully!");
                sendConsoleMessage("§7[Any questions or problems that may arise, contact us through");
                sendConsoleMessage("§7the website or our discord: https://crates-vendor.example/discord]");
                sendConsoleMessage("");
            } catch (Exception e) {
                e.printStackTrace();
                // A failure in either phase disables the plugin, and Bukkit then calls onDisable.
                Bukkit.getPluginManager().disablePlugin(this);
            }
        } catch(Exception e) {
            e.printStackTrace();
            Bukkit.getPluginManager().disablePlugin(this);
        }
    }

    @Override
    public void onDisable() {
        // Guards against a constructor failure that left plugin or the worker null. An unload
        // exception is only printed, so the worker is still closed afterwards.
        if(plugin != null) {
            try {
                plugin.unload();
            } catch(Exception e) {
                e.printStackTrace();
            }
        }

        if(this.configurationWorker != null)
            this.configurationWorker.close();
        Utilities.disable();
    }

    /**
     * Returns true only when compareTo returns exactly 1. The lock is taken on whichever object
     * availableVersion refers to at call time.
     */
    public boolean needUpdate() {
        synchronized (availableVersion) {
            return availableVersion.compareTo(currentVersion) == 1;
        }
    }

    protected void sendConsoleMessage(String message) {
        Bukkit.getConsoleSender().sendMessage(message);
    }
}
