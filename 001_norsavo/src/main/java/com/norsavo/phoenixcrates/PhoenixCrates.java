/*
 * Core of the crates plugin, created by BukkitPlatform and reachable elsewhere through a static
 * instance. The constructor registers this object with the API, prepares the data folder and
 * builds the player and crate managers. onInit wires command resolvers, a hook provider and string
 * keys. onLoad enables shared services, runs migrations, detects the Vault and PlaceholderAPI
 * plugins, and then loads the editor, database, menus, players and crates in that order. Settings,
 * the config worker and version data are not stored here; every call reads them through the
 * platform.
 */
package com.norsavo.phoenixcrates;

import com.norsavo.legacy.hooks.PlaceholderHook;
import com.norsavo.legacy.hooks.VaultHook;
import com.norsavo.phoenixcrates.api.CratesPlugin;
import com.norsavo.phoenixcrates.api.PhoenixCratesAPI;
import com.norsavo.phoenixcrates.commands.CrateCommandResolvers;
import com.norsavo.phoenixcrates.configurations.SettingsConfiguration;
import com.norsavo.phoenixcrates.editor.EditorFacade;
import com.norsavo.phoenixcrates.internal.Constants;
import com.norsavo.phoenixcrates.internal.StringKeyStore;
import com.norsavo.phoenixcrates.internal.Translations;
import com.norsavo.phoenixcrates.internal.language.Language;
import com.norsavo.phoenixcrates.lib.bstats.bukkit.Metrics;
import com.norsavo.phoenixcrates.lib.bstats.charts.SimplePie;
import com.norsavo.phoenixcrates.lib.common.services.Services;
import com.norsavo.phoenixcrates.lib.common.services.services.database.DatabaseConfiguration;
import com.norsavo.phoenixcrates.lib.common.services.services.database.DatabaseProvider;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.UiComponents;
import com.norsavo.phoenixcrates.lib.common.utils.api.ProductVersion;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.workers.AsyncQueueConfigurationWorker;
import com.norsavo.phoenixcrates.managers.CratesManager;
import com.norsavo.phoenixcrates.managers.PlayersManager;
import com.norsavo.phoenixcrates.menus.MenuFactory;
import com.norsavo.phoenixcrates.patches.CratesPatches;
import com.norsavo.phoenixcrates.sdk.api.locales.Locale;
import com.norsavo.phoenixcrates.sdk.hooks.vault.MiniMessageHookProvider;
import com.norsavo.phoenixcrates.sdk.platforms.server.ServerPlugin;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import org.bukkit.Bukkit;

public class PhoenixCrates extends ServerPlugin implements CratesPlugin {

    /**
     * Overwritten by each construction; getLegacyInstance and the Crates facade read it.
     */
    private static PhoenixCrates INSTANCE;
    @Deprecated public static PhoenixCrates getLegacyInstance() { return INSTANCE; }
    private final BukkitPlatform platform;
    private final PlayersManager playersManager;
    private final CratesManager cratesManager;
    private DatabaseProvider databaseProvider;
    private boolean vaultInstalled;
    private boolean papiInstalled;

    public PhoenixCrates(BukkitPlatform platform) throws Exception {
        super(platform);
        this.platform = platform;
        // Assigned before the managers are built, so code they run through the static accessor
        // finds this object, though both manager fields are still null at that point.
        INSTANCE = this;
        PhoenixCratesAPI.unsafe().setPluginInstance(this);
        // Runs before the managers are constructed, so the data folder exists, or has been seeded
        // from the sibling folder, by then.
        initializeDataFolder();

        this.playersManager = new PlayersManager(this);
        this.cratesManager = new CratesManager(this);
    }

    @Override
    public void onInit() throws Exception {
        getCommandManager().setResolvers(new CrateCommandResolvers(getCommandManager()));
        getHookRegistry().registerProvider(new MiniMessageHookProvider());
        StringKeyStore.initialize(this);
    }

    @Override
    public void onLoad() throws Exception {
        // Shared services are enabled first because the database provider below is obtained from
        // Services.
        UiComponents.enable(this);
        Services.enable(this);

        sendConsoleMessage("§eChecking for possible migrations...");
        new CratesPatches(this).load();

        vaultInstalled = Bukkit.getServer().getPluginManager().getPlugin("Vault") != null;
        if(vaultInstalled) {
            sendConsoleMessage("§7Vault founded. Preparing Economy...");
            VaultHook.initialize();
        } else {
            sendConsoleMessage("§7Vault is not installed. If you want to use economy in this plugin install it.");
            sendConsoleMessage("§7-> See more at: https://www.spigotmc.org/resources/vault.34315/");
        }

        // Kept so onUnload releases the placeholder hook only when onLoad initialized it.
        papiInstalled = Bukkit.getServer().getPluginManager().getPlugin("PlaceholderAPI") != null;
        if(papiInstalled) {
            sendConsoleMessage("§7Placeholder API founded. Preparing placeholders...");
            PlaceholderHook.initialize(this);
        } else {
            sendConsoleMessage("§7PlaceholderAPI is not installed. If you want to support more placeholders in this plugin install it.");
            sendConsoleMessage("§7-> See more at: https://www.spigotmc.org/resources/placeholderapi.6245/");
        }

        sendConsoleMessage("§eLoading components...");
        Constants.load();

        Translations.register(this);

        EditorFacade.initialize(this);

        sendConsoleMessage("§eLoading database...");
        // Uses an SQLite configuration. The provider is created before player and crate data load.
        databaseProvider = Services.getDatabaseService().createProvider(this, DatabaseConfiguration.sqlite());

        sendConsoleMessage("§eLoading menus...");
        MenuFactory.initialize(this);

        sendConsoleMessage("§eLoading players data...");
        playersManager.load();

        sendConsoleMessage("§eLoading crates...");
        cratesManager.load();

        // The counts are read after cratesManager.load, so they reflect what was just loaded.
        sendConsoleMessage("§7Loaded " + cratesManager.getRegisteredTypes().size() + " types.");
        sendConsoleMessage("§7Loaded " + cratesManager.getCrates().size() + " crates.");

        // bStats skips its package relocation check when this system property is "false". It is
        // set before the Metrics object is created.
        System.setProperty("bstats.relocatecheck", "false");

        Metrics metrics = new Metrics(original, 15278);
        metrics.addCustomChart(new SimplePie("premium_vs_lite", () -> "Lite"));
    }

    @Override
    public void onUnload() throws Exception {
        // Crates, players and menus are torn down before services and UI components, the reverse
        // of the order onLoad set them up.
        if(cratesManager != null)
            cratesManager.unload();

        if(playersManager != null)
            playersManager.unload();

        MenuFactory.dispose();

        if(papiInstalled)
            PlaceholderHook.release();

        Services.disable();
        UiComponents.disable();
    }

    @Override
    public void onReload() throws Exception {
        // The worker is closed, reopened and then validated. In onEnable, validation comes before
        // opening instead.
        getConfigurationWorker().close();
        getConfigurationWorker().open();
        getConfigurationWorker().validate();

        Translations.reload();

        cratesManager.reload();
        playersManager.reload();
        MenuFactory.reload();
    }

    @Override
    public boolean isDebugEnabled() {
        return this.getConfiguration().isDebug();
    }

    /**
     * Builds a Locale from the language's symbol and local name and passes it to the translation
     * provider. Provider exceptions propagate to the caller.
     */
    public void switchLanguage(Language language) throws Exception {
        Translations.getProvider().changeTranslation(new Locale(
                language.getSymbol(),
                language.getLocalName()
        ));
    }

    /**
     * Acts only when the data folder is missing. If a sibling folder named PhoenixCratesLite
     * exists, its contents are copied in; otherwise an empty folder is created. An IOException is
     * logged and construction continues.
     */
    private void initializeDataFolder() {
        File dataFolder = getDataFolder();
        if(!dataFolder.exists()) {
            File pluginsFolder = dataFolder.getParentFile();
            File phoenixCratesLiteFolder = new File(pluginsFolder, "PhoenixCratesLite");
            if(phoenixCratesLiteFolder.exists()) {
                try {
                    cloneDirectory(phoenixCratesLiteFolder.toPath(), dataFolder.toPath());
                    getLogger().info("Cloned PhoenixCratesLite to plugin data folder.");
                } catch(IOException e) {
                    getLogger().error("Failed to clone PhoenixCratesLite", e);
                }
            } else {
                dataFolder.mkdirs();
                getLogger().info("Created plugin data folder.");
            }
        }
    }

    /**
     * Files.walk visits a directory before its children, so each directory is created before files
     * are copied into it. The first entry relativizes to an empty path and creates target itself.
     * For example, plugins/PhoenixCratesLite/crates/a.yml relativizes to crates/a.yml, which is
     * resolved under target. Existing files are overwritten.
     */
    private void cloneDirectory(Path source, Path target) throws IOException {
        Files.walk(source)
                .forEach(sourcePath -> {
                    Path targetPath = target.resolve(source.relativize(sourcePath));
                    try {
                        if(Files.isDirectory(sourcePath)) {
                            if(!Files.exists(targetPath))
                                Files.createDirectory(targetPath);
                        } else
                            Files.copy(sourcePath, targetPath, StandardCopyOption.REPLACE_EXISTING);
                    } catch(IOException e) {
                        // The forEach lambda cannot throw a checked exception, so a per-entry
                        // failure is rethrown as RuntimeException. The IOException catch in
                        // initializeDataFolder does not handle it.
                        throw new RuntimeException("Error cloning directory: " + e.getMessage(), e);
                    }
                });
    }

    private void sendConsoleMessage(String message) {
        Bukkit.getConsoleSender().sendMessage(message);
    }

    /**
     * The platform assigns its settings only after this object is constructed, so this method and
     * getConfigurationWorker return null during the constructor.
     */
    @Override
    public SettingsConfiguration getConfiguration() {
        return platform.getConfiguration();
    }

    public AsyncQueueConfigurationWorker getConfigurationWorker() {
        return platform.getConfigurationWorker();
    }

    /**
     * Stays false until the platform's onEnable sets it.
     */
    public boolean isPluginFolderCreatedOnEnable() {
        return platform.isPluginFolderCreatedOnEnable();
    }

    public boolean needUpdate() {
        return platform.needUpdate();
    }

    public ProductVersion getCurrentVersion() {
        return platform.getCurrentVersion();
    }

    public ProductVersion getAvailableVersion() {
        return platform.getAvailableVersion();
    }

    @Override
    public BukkitPlatform getPlatform() {
        return platform;
    }

    public PlayersManager getPlayersManager() {
        return playersManager;
    }

    public CratesManager getCratesManager() {
        return cratesManager;
    }

    public DatabaseProvider getDatabaseProvider() {
        return databaseProvider;
    }

    /**
     * Both installation flags stay false until onLoad checks for the plugins.
     */
    public boolean isVaultInstalled() {
        return vaultInstalled;
    }

    public boolean isPapiInstalled() {
        return papiInstalled;
    }
}
