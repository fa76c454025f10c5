/*
 * Acts as the server-facing entry point for the plugin. Its constructor records a static instance,
 * creates the PhoenixCrates core and then the settings worker that needs it, and builds the
 * console banner from the version. onEnable enables Utilities, validates and opens config.yml,
 * then runs the core's init and load. onDisable unloads the core before closing the worker and
 * disabling Utilities. PhoenixCrates delegates its configuration, version and folder getters to
 * this class, so that state is kept here.
 */
package com.norsavo.phoenixcrates;

import com.google.common.collect.Lists;
import com.norsavo.phoenixcrates.api.sdk.Platform;
import com.norsavo.phoenixcrates.configurations.SettingsConfiguration;
import com.norsavo.phoenixcrates.lib.common.utils.Utilities;
import com.norsavo.phoenixcrates.lib.common.utils.api.ProductVersion;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.workers.AsyncQueueConfigurationWorker;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

public class BukkitPlatform extends JavaPlugin implements Platform {

  /**
   * Assigned first in the constructor, so code reached from the PhoenixCrates constructor can
   * already read it.
   */
  private static BukkitPlatform INSTANCE;

  private PhoenixCrates plugin;
  private String productId;
  protected SettingsConfiguration configuration;
  protected AsyncQueueConfigurationWorker configurationWorker;

  protected List<String> header = new ArrayList<>();

  protected ProductVersion currentVersion;
  protected ProductVersion availableVersion;

  private boolean pluginFolderCreatedOnEnable;

  public static BukkitPlatform getInstance() {
    return INSTANCE;
  }

  public BukkitPlatform() {
    try {
      INSTANCE = this;

      // Created before initialize because the configuration worker is given this.plugin, so
      // swapping the two would hand the worker null. If this throws, the catch below logs it,
      // plugin stays null and onEnable returns at once.
      this.plugin = new PhoenixCrates(this);
      this.initialize("phoenix-crates", new SettingsConfiguration());

      // Built after initialize because currentVersion is still null until then, and the
      // concatenation would print null in the banner.
      this.header = Lists.newArrayList(
          "§b  ____  §9  ____                               ",
          "§b |  _ \\ §9 / ___|                              ",
          "§b | |_) |§9| |       §2Phoenix Crates Lite §bv"+ this.currentVersion +"      ",
          "§b |  __/ §9| |___    §8https://vendor.example/",
          "§b |_|    §9 \\____|                             ",
          "                                                 "
      );
    } catch (Exception ex) {
      this.getLogger().log(Level.SEVERE, "Error loading plugin", ex);
    }
  }

  protected void initialize(String productId, SettingsConfiguration configuration) {
    this.productId = productId;
    this.currentVersion = new ProductVersion(this.getDescription().getVersion());
    // Starts as the same object as currentVersion, so needUpdate returns false unless
    // availableVersion is replaced.
    this.availableVersion = currentVersion;
    this.configuration = configuration;
    this.configurationWorker = new AsyncQueueConfigurationWorker(plugin, this.configuration, "config.yml");
  }

  public void onEnable() {
    if(plugin == null) return;
    try {
      // Remembering whether the plugin folder was missing before startup.
      pluginFolderCreatedOnEnable = !getDataFolder().exists();

      // Enabling the utilities api.
      Utilities.enable(plugin);

      // Sending header message to console.
      header.forEach(this::sendConsoleMessage);
      // Loading configuration.
      this.sendConsoleMessage("§eLoading settings...");
      // Any exception from validating, opening, or the core's inherited init and load reaches the
      // catch, which prints it and disables the plugin.
      this.configurationWorker.validate();
      this.configurationWorker.open();

      this.plugin.init();
      this.plugin.load();

      this.sendConsoleMessage("");
      this.sendConsoleMessage("§aPlugin loaded successfully!");
      this.sendConsoleMessage("§7[Any questions or problems that may arise, contact us through");
      this.sendConsoleMessage("§7the website or our discord: https://vendor.example/media/discord" +
          "]");
      this.sendConsoleMessage("");
    } catch (Exception e) {
      e.printStackTrace();
      Bukkit.getPluginManager().disablePlugin(this);
    }
  }

  public void onDisable() {
    // Unload failures are only printed, so the worker is still closed and Utilities still disabled
    // afterwards.
    if(this.plugin != null) {
      try {
        this.plugin.unload();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    this.configurationWorker.close();
    Utilities.disable();
  }

  /**
   * Returns true only when compareTo yields exactly 1. Equal versions give 0 and false.
   */
  public boolean needUpdate() {
    synchronized (availableVersion) {
      return availableVersion.compareTo(currentVersion) == 1;
    }
  }

  protected void sendConsoleMessage(String message) {
    Bukkit.getConsoleSender().sendMessage(message);
  }

  public PhoenixCrates getPlugin() {
    return plugin;
  }

  public String getProductId() {
    return this.productId;
  }

  public SettingsConfiguration getConfiguration() {
    return configuration;
  }

  public AsyncQueueConfigurationWorker getConfigurationWorker() {
    return configurationWorker;
  }

  public List<String> getHeader() {
    return header;
  }

  public ProductVersion getCurrentVersion() {
    return currentVersion;
  }

  public ProductVersion getAvailableVersion() {
    return availableVersion;
  }

  public boolean isPluginFolderCreatedOnEnable() {
    return pluginFolderCreatedOnEnable;
  }

  public void setHeader(List<String> header) {
    this.header = header;
  }
}
