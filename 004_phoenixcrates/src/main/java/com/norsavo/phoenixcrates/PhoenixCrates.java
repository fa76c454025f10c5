/*
 * Holds the crates core that runs behind BukkitPlatform. The constructor publishes the instance to
 * PhoenixCratesAPI, prepares the data folder, and builds the item storage and the player, key and
 * crate managers. onInit registers command resolvers and hook providers. onLoad enables shared
 * services, applies patches and detects optional plugins. It then loads translations, the editor,
 * the database, menus and the managers in a fixed order, and registers the command and metrics.
 * onUnload and onReload walk the same components, and settings, version and folder state are read
 * from the platform.
 */
package com.norsavo.phoenixcrates;

import com.norsavo.phoenixcrates.api.CratesPlugin;
import com.norsavo.phoenixcrates.api.PhoenixCratesAPI;
import com.norsavo.phoenixcrates.api.sdk.config.DatabaseConfiguration;
import com.norsavo.phoenixcrates.api.sdk.locales.Locale;
import com.norsavo.phoenixcrates.commands.CrateCommandResolvers;
import com.norsavo.phoenixcrates.commands.CratesCommand;
import com.norsavo.phoenixcrates.configurations.SettingsConfiguration;
import com.norsavo.phoenixcrates.editor.EditorFacade;
import com.norsavo.phoenixcrates.internal.Constants;
import com.norsavo.phoenixcrates.internal.StringKeyStore;
import com.norsavo.phoenixcrates.internal.Translations;
import com.norsavo.phoenixcrates.internal.language.Language;
import com.norsavo.phoenixcrates.lib.bstats.bukkit.Metrics;
import com.norsavo.phoenixcrates.lib.bstats.charts.SimplePie;
import com.norsavo.phoenixcrates.lib.common.services.Services;
import com.norsavo.phoenixcrates.lib.common.services.services.database.DatabaseProvider;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.UiComponents;
import com.norsavo.phoenixcrates.lib.common.utils.api.ProductVersion;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.workers.AsyncQueueConfigurationWorker;
import com.norsavo.phoenixcrates.lib.common.utils.version.ServerVersion;
import com.norsavo.phoenixcrates.limbo.hooks.ModelEngineHook;
import com.norsavo.phoenixcrates.limbo.hooks.PlaceholderHook;
import com.norsavo.phoenixcrates.limbo.item.ItemStorage;
import com.norsavo.phoenixcrates.managers.CratesManager;
import com.norsavo.phoenixcrates.managers.KeysManager;
import com.norsavo.phoenixcrates.managers.PlayersManager;
import com.norsavo.phoenixcrates.menus.MenuFactory;
import com.norsavo.phoenixcrates.patches.CratesPatches;
import com.norsavo.phoenixcrates.registries.AnimationsRegistry;
import com.norsavo.phoenixcrates.sdk.hooks.executableitems.ExecutableItemsHookProvider;
import com.norsavo.phoenixcrates.sdk.hooks.headdatabase.HeadDatabaseHookProvider;
import com.norsavo.phoenixcrates.sdk.hooks.itemsadder.ItemsAdderHookProvider;
import com.norsavo.phoenixcrates.sdk.hooks.mmoitems.MMOItemsHookProvider;
import com.norsavo.phoenixcrates.sdk.hooks.mythicitems.MythicItemsHookProvider;
import com.norsavo.phoenixcrates.sdk.hooks.nexo.NexoHookProvider;
import com.norsavo.phoenixcrates.sdk.hooks.vault.VaultHookProvider;
import com.norsavo.phoenixcrates.sdk.platforms.server.ServerPlugin;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

public class PhoenixCrates extends ServerPlugin implements CratesPlugin {

    /**
     * Assigned in the constructor and exposed only through the deprecated getLegacyInstance.
     */
    private static PhoenixCrates INSTANCE;

    private final BukkitPlatform platform;

    private ItemStorage itemStorage;
    private final PlayersManager playersManager;
    private final KeysManager keysManager;
    private final CratesManager cratesManager;

    private DatabaseProvider databaseProvider;

    // ----- Deprecated ----- //
    @Deprecated private boolean papiInstalled;

    /**
     * modelEngineInstalled is true when the ModelEngine plugin is present and enabled, on any
     * server version. modelEngineAvailable is set only on 1.16_R1 or newer, and it stays true even
     * if the hook then fails to initialize.
     */
    @Deprecated private boolean modelEngineInstalled;
    @Deprecated private boolean modelEngineAvailable;
    // ---------------------- //

    @Deprecated
    public static PhoenixCrates getLegacyInstance() {
        return INSTANCE;
    }

    public PhoenixCrates(BukkitPlatform platform) throws Exception {
        super(platform);

        this.platform = platform;

        INSTANCE = this;

        // Configuring the public API
        PhoenixCratesAPI.unsafe().setPluginInstance(this);
        PhoenixCratesAPI.unsafe().setAnimationRegistry(AnimationsRegistry.getInstance());

        // Runs before any component is constructed, so the folder is in place for them, whether
        // cloned or newly created.
        this.initializeDataFolder();

        this.itemStorage = new ItemStorage(this);
        this.playersManager = new PlayersManager(this);
        this.keysManager = new KeysManager(this);
        this.cratesManager = new CratesManager(this);
    }

    /**
     * Resolvers are installed here before any command is registered, since CratesCommand is only
     * registered later in onLoad.
     */
    @Override
    public void onInit() throws Exception {
        // Loading custom resolvers.
        super.getCommandManager().setResolvers(new CrateCommandResolvers(super.getCommandManager()));

        // Providers are only registered here, and nothing in this class checks whether the
        // matching plugins are installed.
        super.getHookRegistry().registerProvider(new VaultHookProvider());
        super.getHookRegistry().registerProvider(new NexoHookProvider());
        super.getHookRegistry().registerProvider(new ItemsAdderHookProvider());
        super.getHookRegistry().registerProvider(new MythicItemsHookProvider());
        super.getHookRegistry().registerProvider(new MMOItemsHookProvider());
        super.getHookRegistry().registerProvider(new HeadDatabaseHookProvider());
        super.getHookRegistry().registerProvider(new ExecutableItemsHookProvider());

        StringKeyStore.initialize(this);
    }

    @Override
    public void onLoad() throws Exception {
        // Services must be enabled before getDatabaseService is called further down. Both are
        // disabled again at the end of onUnload.
        UiComponents.enable(this);
        Services.enable(this);

        this.sendConsoleMessage("§eChecking for internal patchs...");
        // Patches are applied before any component, database or manager is loaded.
        new CratesPatches(this).load();

        // Checked once per load, and onUnload uses this flag to decide whether to release the
        // placeholder hook.
        this.papiInstalled = Bukkit.getServer().getPluginManager().getPlugin("PlaceholderAPI") != null;
        if(papiInstalled) {
            this.sendConsoleMessage("§7Placeholder API founded. Preparing placeholders...");
            PlaceholderHook.initialize(this);
        } else {
            this.sendConsoleMessage("§7PlaceholderAPI is not installed. If you want to support more placeholders in this plugin install it.");
            this.sendConsoleMessage("§7-> See more at: https://www.spigotmc.org/resources/placeholderapi.6245/");
        }

        Plugin modelEnginePlugin = Bukkit.getServer().getPluginManager().getPlugin("ModelEngine");
        this.modelEngineInstalled = modelEnginePlugin != null && modelEnginePlugin.isEnabled();

        // On servers older than 1.16_R1 the ModelEngine branch is skipped entirely: no message is
        // printed and modelEngineAvailable stays false.
        if(ServerVersion.isGreaterEqualThan(ServerVersion.v1_16_R1)) {
            if(modelEnginePlugin != null) {
                if(modelEnginePlugin.isEnabled()) {
                    this.sendConsoleMessage("§7Model Engine founded. Preparing model engine...");

                    modelEngineAvailable = true;

                    // An IllegalStateException from the hook is printed in red and loading
                    // continues. Any other exception propagates out of onLoad.
                    try {
                        ModelEngineHook.initialize(this);
                    } catch (IllegalStateException e) {
                        this.sendConsoleMessage("§c" + e.getMessage());
                    }
                } else
                    this.sendConsoleMessage("§7ModelEngine founded but didn't loaded correctly. (ModelEngine disabled)");
            } else {
                this.sendConsoleMessage("§7Model Engine is not installed. If you want to support custom models in this plugin install it.");
                this.sendConsoleMessage("§7-> (Meg 3) See more at: https://www.spigotmc.org/resources/conxeptworks-legacy-model-engine-1-16-5-1-20.79477/");
                this.sendConsoleMessage("§7-> (Meg 4) See more at: https://mythiccraft.io/index.php?resources/20-off-model-engine%E2%80%94ultimate-entity-model-manager-1-19-4-1-20-1.1213/");
            }
        }

        this.sendConsoleMessage("§eLoading components...");
        Constants.load();
        Translations.register(this);

        EditorFacade.initialize(this);

        this.sendConsoleMessage("§eLoading database...");
        // Each load asks the database service for a new provider with the SQLite configuration,
        // and keeps it for getDatabaseProvider.
        this.databaseProvider = Services.getDatabaseService().createProvider(this, DatabaseConfiguration.sqlite());

        this.sendConsoleMessage("§eLoading menus...");
        MenuFactory.initialize(this);

        // Preparing to load.
        this.itemStorage.load();

        this.sendConsoleMessage("§eLoading players data...");
        // Players load before keys, and keys before crates. The counts printed after keys and
        // crates are read from the managers that were just loaded.
        this.playersManager.load();

        this.sendConsoleMessage("§eLoading keys...");
        this.keysManager.load();
        this.sendConsoleMessage("§7Loaded "+ this.keysManager.getRegisteredKeys().size()+ " keys.");

        this.sendConsoleMessage("§eLoading crates...");
        this.cratesManager.load();
        this.sendConsoleMessage("§7Loaded "+ this.cratesManager.getRegisteredTypes().size() + " types.");
        this.sendConsoleMessage("§7Loaded "+ this.cratesManager.getCrates().size()+ " crates.");

        // Registering commands.
        this.sendConsoleMessage("§eLoading commands...");
        this.getCommandManager().registerCommand(new CratesCommand(), true);

        // Registering BStats
        System.setProperty("bstats.relocatecheck", "false");

        // The system property above is set first, so it already holds when Metrics is constructed.
        // The custom pie always reports the constant Lite.
        Metrics metrics = new Metrics(original, 15278);
        metrics.addCustomChart(new SimplePie("premium_vs_lite", () -> "Lite"));
    }

    /**
     * Unloads in roughly the reverse of onLoad: crates, keys, players, item storage, then menus
     * and the placeholder hook. Services and UiComponents are disabled last, and each manager is
     * null-checked before unloading.
     */
    @Override
    public void onUnload() throws Exception {
        // Unloading crates manager.
        if(this.cratesManager != null)
            this.cratesManager.unload();

        // Unloading keys manager.
        if(this.keysManager != null)
            this.keysManager.unload();

        // Unloading players manager.
        if(this.playersManager != null)
            this.playersManager.unload();

        // Unloading item storage.
        if(this.itemStorage != null)
            this.itemStorage.unload();

        MenuFactory.dispose();

        if(this.papiInstalled) {
            PlaceholderHook.release();
        }

        Services.disable();
        UiComponents.disable();
    }

    /**
     * Closes and reopens the configuration worker before validating it, then reloads translations
     * and components. Unlike onLoad, players are reloaded after crates here. The database
     * provider, hooks and commands are not rebuilt.
     */
    @Override
    public void onReload() throws Exception {
        this.getConfigurationWorker().close();
        this.getConfigurationWorker().open();
        this.getConfigurationWorker().validate();

        Translations.reload();

        this.itemStorage.reload();

        this.keysManager.reload();

        this.cratesManager.reload();

        this.playersManager.reload();

        MenuFactory.reload();
    }

    @Override
    public boolean isDebugEnabled() {
        // Reads the debug flag from the settings owned by BukkitPlatform.
        return this.getConfiguration().isDebug();
    }

    public void switchLanguage(Language language) throws Exception {
        // Builds a Locale from the language's symbol and local name and hands it to the
        // translation provider. Any failure propagates to the caller.
        Translations.getProvider().changeTranslation(new Locale(language.getSymbol(), language.getLocalName()));
    }

    /**
     * Acts only when this plugin's data folder is missing, and an existing folder is left as is.
     * For example, if a sibling PhoenixCratesLite folder exists, its whole tree is copied into the
     * new folder. Otherwise an empty folder is created.
     */
    private void initializeDataFolder() {
        File dataFolder = this.getDataFolder();
        if (!dataFolder.exists()) {
            File pluginsFolder = dataFolder.getParentFile();
            File phoenixCratesLiteFolder = new File(pluginsFolder, "PhoenixCratesLite");

            if (phoenixCratesLiteFolder.exists()) {
                try {
                    cloneDirectory(phoenixCratesLiteFolder.toPath(), dataFolder.toPath());
                    this.getLogger().info("Cloned PhoenixCratesLite to plugin data folder.");
                } catch (IOException e) {
                    // An IOException here is logged and construction continues.
                    this.getLogger().error("Failed to clone PhoenixCratesLite", e);
                }
            } else {
                dataFolder.mkdirs();
                this.getLogger().info("Created plugin data folder.");
            }
        }
    }

    /**
     * Files.walk visits a directory before its contents, so each target directory exists before
     * files are copied into it. The source root relativizes to an empty path, which maps onto
     * target itself. For example, source/crates/a.yml becomes target/crates/a.yml, replacing any
     * file already there.
     */
    private void cloneDirectory(Path source, Path target) throws IOException {
        Files.walk(source).forEach(sourcePath -> {
            Path targetPath = target.resolve(source.relativize(sourcePath));
            try {
                if (Files.isDirectory(sourcePath)) {
                    if (!Files.exists(targetPath)) {
                        Files.createDirectory(targetPath);
                    }
                } else {
                    Files.copy(sourcePath, targetPath, StandardCopyOption.REPLACE_EXISTING);
                }
            } catch (IOException e) {
                // A checked IOException cannot leave the forEach lambda, so it is wrapped in an
                // unchecked exception, which stops the walk.
                throw new RuntimeException("Error cloning directory: " + e.getMessage(), e);
            }
        });
    }

    private void sendConsoleMessage(String message) {
        Bukkit.getConsoleSender().sendMessage(message);
    }

    /**
     * Delegates to the platform, which owns the single SettingsConfiguration. The worker, folder
     * flag and version getters below read from the platform the same way.
     */
    @Override
    public SettingsConfiguration getConfiguration() {
        return platform.getConfiguration();
    }

    public AsyncQueueConfigurationWorker getConfigurationWorker() {
        return platform.getConfigurationWorker();
    }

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

    public ItemStorage getItemStorage() {
        return itemStorage;
    }

    @Override
    public PlayersManager getPlayersManager() {
        return playersManager;
    }

    @Override
    public KeysManager getKeysManager() {
        return keysManager;
    }

    @Override
    public CratesManager getCratesManager() {
        return cratesManager;
    }

    public DatabaseProvider getDatabaseProvider() {
        return databaseProvider;
    }

    /**
     * Reflects the check made in onLoad, so it is false until onLoad has run.
     */
    @Deprecated
    public boolean isPapiInstalled() {
        return papiInstalled;
    }

    @Deprecated
    public boolean isModelEngineInstalled() {
        return modelEngineInstalled;
    }

    @Deprecated
    public boolean isModelEngineAvailable() {
        return modelEngineAvailable;
    }
}
