/*
 * Main plugin object that builds the crate system and drives it through its lifecycle. The
 * constructor publishes itself as the static instance and to the public API, prepares the data
 * folder, and creates item storage, the player, key and crate managers and the templates worker.
 * onInit then registers command resolvers and item hooks. onLoad enables services, detects
 * optional plugins, opens configuration and the database, and loads each component in a fixed
 * order. onReload reopens configuration before reloading components, and onUnload unloads them in
 * roughly the reverse of the load order. Settings and their worker belong to the platform object
 * and are reached by delegation.
 */
package com.norsavo.phoenixcrates;

import com.norsavo.phoenixcrates.api.CratesPlugin;
import com.norsavo.phoenixcrates.api.PhoenixCratesAPI;
import com.norsavo.phoenixcrates.api.sdk.config.DatabaseConfiguration;
import com.norsavo.phoenixcrates.api.sdk.locales.Locale;
import com.norsavo.phoenixcrates.commands.CrateCommandResolvers;
import com.norsavo.phoenixcrates.commands.CratesCommand;
import com.norsavo.phoenixcrates.configurations.SettingsConfiguration;
import com.norsavo.phoenixcrates.configurations.TemplatesConfiguration;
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
import com.norsavo.phoenixcrates.managers.keys.Key;
import com.norsavo.phoenixcrates.menus.MenuFactory;
import com.norsavo.phoenixcrates.patches.CratesPatches;
import com.norsavo.phoenixcrates.registries.AnimationsRegistry;
import com.norsavo.phoenixcrates.sdk.hooks.executableitems.ExecutableItemsHookProvider;
import com.norsavo.phoenixcrates.sdk.hooks.headdatabase.HeadDatabaseHookProvider;
import com.norsavo.phoenixcrates.sdk.hooks.itemsadder.ItemsAdderHookProvider;
import com.norsavo.phoenixcrates.sdk.hooks.mmoitems.MMOItemsHookProvider;
import com.norsavo.phoenixcrates.sdk.hooks.mythicitems.MythicItemsHookProvider;
import com.norsavo.phoenixcrates.sdk.hooks.mythicitems.MythicItemsProvider;
import com.norsavo.phoenixcrates.sdk.hooks.nexo.NexoHookProvider;
import com.norsavo.phoenixcrates.sdk.hooks.vault.VaultHookProvider;
import com.norsavo.phoenixcrates.sdk.platforms.server.ServerPlugin;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Optional;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

public class PhoenixCrates extends ServerPlugin implements CratesPlugin {

    /**
     * Set in the constructor. It stays null before construction, and that null is what
     * getLegacyInstance and the Crates facade return until then.
     */
    private static PhoenixCrates INSTANCE;

    @Deprecated
    public static PhoenixCrates getLegacyInstance() {
        return INSTANCE;
    }

    /**
     * Owns the main settings, their worker and version data, which several getters below delegate
     * to.
     */
    private final BukkitPlatform platform;

    /**
     * Not final, unlike the managers, but assigned only in the constructor.
     */
    private ItemStorage itemStorage;

    private final PlayersManager playersManager;
    private final KeysManager keysManager;
    private final CratesManager cratesManager;


    private final TemplatesConfiguration templatesConfiguration;
    private final AsyncQueueConfigurationWorker templatesConfigurationWorker;

    /**
     * Null until onLoad creates the provider, and not reassigned afterwards.
     */
    private DatabaseProvider databaseProvider;

    /**
     * These three flags are written only in onLoad. papiInstalled also decides whether onUnload
     * releases the placeholder hook.
     */
    @Deprecated
    private boolean papiInstalled;
    @Deprecated
    private boolean modelEngineInstalled;
    @Deprecated
    private boolean modelEngineAvailable;

    /**
     * The static instance and API registration come first so that anything constructed afterwards
     * can reach the plugin. The data folder is prepared before item storage and the managers are
     * constructed.
     */
    public PhoenixCrates(BukkitPlatform platform) throws Exception {
        super(platform);
        this.platform = platform;
        INSTANCE = this;

        PhoenixCratesAPI.unsafe().setPluginInstance(this);
        PhoenixCratesAPI.unsafe().setAnimationRegistry(AnimationsRegistry.getInstance());


        this.initializeDataFolder();

        this.itemStorage = new ItemStorage(this);

        this.playersManager = new PlayersManager(this);
        this.keysManager = new KeysManager(this);
        this.cratesManager = new CratesManager(this);

        this.templatesConfiguration = new TemplatesConfiguration();
        this.templatesConfigurationWorker = new AsyncQueueConfigurationWorker(this, this.templatesConfiguration, null,
                "templates.yml");
    }

    @Override
    public void onInit() throws Exception {
        // Resolvers are installed here, before any command is registered; CratesCommand itself is
        // registered at the end of onLoad.
        this.getCommandManager().setResolvers(new CrateCommandResolvers(this.getCommandManager()));

        // Providers are only registered here. Whether each hook ends up enabled is decided by the
        // registry later, which is why the check below is deferred.
        this.getHookRegistry().registerProvider(new VaultHookProvider());
        this.getHookRegistry().registerProvider(new NexoHookProvider());
        this.getHookRegistry().registerProvider(new ItemsAdderHookProvider());
        this.getHookRegistry().registerProvider(new MythicItemsHookProvider());
        this.getHookRegistry().registerProvider(new MMOItemsHookProvider());
        this.getHookRegistry().registerProvider(new HeadDatabaseHookProvider());
        this.getHookRegistry().registerProvider(new ExecutableItemsHookProvider());

        // Runs when the hook registry finishes loading, so the enabled check and the hook lookup
        // see the final hook state.
        this.getHookRegistry().onLoad(() -> {
            if (this.getHookRegistry().isHookEnabled(MythicItemsHookProvider.class)) {
                // Registers a drop named pcrates:key whose first argument is a key identifier. An
                // unknown identifier gives null from getKeyByIdentifier, which the Optional turns
                // into a null item rather than an exception. For example, args {"vote"} yields the
                // item stack of the key registered as vote, or null if there is none.
                this.getHookRegistry().getHook(MythicItemsProvider.class).registerItemDrop("pcrates:key", args -> {
                    return Optional.ofNullable(this.keysManager.getKeyByIdentifier(args[0])).map(Key::createItemStack).orElse(null);
                });
            }
        });


        StringKeyStore.initialize(this);
    }

    @Override
    public void onLoad() throws Exception {
        // UI components and services are enabled first because Services.getDatabaseService is used
        // further down in this method.
        UiComponents.enable(this);
        Services.enable(this);

        sendConsoleMessage("§eChecking for internal patchs...");
        // Patches load before configuration, translations and any manager.
        new CratesPatches(this).load();

        // Detection is a lookup by plugin name only; unlike ModelEngine below, this does not check
        // whether the plugin is enabled.
        papiInstalled = Bukkit.getServer().getPluginManager().getPlugin("PlaceholderAPI") != null;
        if (papiInstalled) {
            sendConsoleMessage("§7Placeholder API founded. Preparing placeholders...");
            PlaceholderHook.initialize(this);
        } else {
            sendConsoleMessage("§7PlaceholderAPI is not installed. If you want to support more placeholders in this plugin install it.");
            sendConsoleMessage("§7-> See more at: https://www.spigotmc.org/resources/placeholderapi.6245/");
        }

        Plugin modelEnginePlugin = Bukkit.getServer().getPluginManager().getPlugin("ModelEngine");
        // Recorded on every server version. modelEngineAvailable, by contrast, is set only inside
        // the version check below. So on versions older than 1.16 R1, an enabled ModelEngine gives
        // installed true and available false.
        modelEngineInstalled = modelEnginePlugin != null && modelEnginePlugin.isEnabled();

        if (ServerVersion.isGreaterEqualThan(ServerVersion.v1_16_R1)) {
            if (modelEnginePlugin != null) {
                if (modelEnginePlugin.isEnabled()) {
                    sendConsoleMessage("§7Model Engine founded. Preparing model engine...");
                    modelEngineAvailable = true;
                    // A failed hook initialization is printed in red on the console and loading
                    // continues. modelEngineAvailable has already been set to true at that point.
                    try {
                        ModelEngineHook.initialize(this);
                    } catch (IllegalStateException e) {
                        sendConsoleMessage("§c" + e.getMessage());
                    }
                } else {
                    sendConsoleMessage("§7ModelEngine founded but didn't loaded correctly. (ModelEngine disabled)");
                }
            } else {
                sendConsoleMessage("§7Model Engine is not installed. If you want to support custom models in this plugin install it.");
                sendConsoleMessage("§7-> (Meg 3) See more at: https://www.spigotmc.org/resources/conxeptworks-legacy-model-engine-1-16-5-1-20.79477/");
                sendConsoleMessage("§7-> (Meg 4) See more at: https://mythiccraft.io/index.php?resources/20-off-model-engine%E2%80%94ultimate-entity-model-manager-1-19-4-1-20-1.1213/");
            }
        }

        sendConsoleMessage("§eLoading components...");
        // Constants and translations are loaded before the templates, editor and menus that
        // follow.
        Constants.load();
        Translations.register(this);

        sendConsoleMessage("§eLoading hologram templates...");
        // templates.yml is opened and validated before the editor facade is initialized.
        this.templatesConfigurationWorker.open();
        this.templatesConfigurationWorker.validate();

        EditorFacade.initialize(this);

        sendConsoleMessage("§eLoading database...");
        // Created before item storage and the managers load, so getDatabaseProvider is non-null
        // while they run. The configuration is fixed to SQLite.
        this.databaseProvider = Services.getDatabaseService().createProvider(this, DatabaseConfiguration.sqlite());

        sendConsoleMessage("§eLoading menus...");
        MenuFactory.initialize(this);

        // Load order is items, players, keys, then crates. The counts printed afterwards are read
        // from the managers' registries once each load returns.
        this.itemStorage.load();

        sendConsoleMessage("§eLoading players data...");
        playersManager.load();

        sendConsoleMessage("§eLoading keys...");
        this.keysManager.load();
        sendConsoleMessage("§7Loaded " + this.keysManager.getRegisteredKeys().size() + " keys.");

        sendConsoleMessage("§eLoading crates...");
        this.cratesManager.load();
        sendConsoleMessage("§7Loaded " + this.cratesManager.getRegisteredTypes().size() + " types.");
        sendConsoleMessage("§7Loaded " + this.cratesManager.getCrates().size() + " crates.");

        sendConsoleMessage("§eLoading commands...");
        this.getCommandManager().registerCommand(new CratesCommand(), true);


        // Set before Metrics is constructed so the bStats library skips its check that its package
        // was relocated.
        System.setProperty("bstats.relocatecheck", "false");
        Metrics metrics = new Metrics(original, 15278);
        // The chart always reports the constant value Lite.
        metrics.addCustomChart(new SimplePie("premium_vs_lite", () -> "Lite"));
    }

    @Override
    public void onUnload() throws Exception {
        // Unloads crates first, then keys, players and item storage, roughly reversing the load
        // order.
        if (this.cratesManager != null) {
            this.cratesManager.unload();
        }

        if (this.keysManager != null) {
            this.keysManager.unload();
        }

        if (playersManager != null) {
            playersManager.unload();
        }

        if (this.itemStorage != null) {
            this.itemStorage.unload();
        }

        if (this.templatesConfigurationWorker != null) {
            this.templatesConfigurationWorker.close();
        }

        // Menus and the placeholder hook are released before services and UI components are
        // disabled; those two were enabled first in onLoad.
        MenuFactory.dispose();


        if (papiInstalled) {
            PlaceholderHook.release();
        }

        Services.disable();
        UiComponents.disable();
    }

    @Override
    public void onReload() throws Exception {
        // Both configuration workers are closed and reopened before anything else reloads,
        // templates before the main settings. Translations, item storage and managers then reload
        // after the files have been read again.
        this.getTemplatesConfigurationWorker().close();
        this.getTemplatesConfigurationWorker().open();
        this.getTemplatesConfigurationWorker().validate();
        this.getConfigurationWorker().close();
        this.getConfigurationWorker().open();
        this.getConfigurationWorker().validate();
        Translations.reload();
        this.itemStorage.reload();
        // Managers reload in the order keys, crates, players, which differs from the load order
        // players, keys, crates.
        this.keysManager.reload();
        this.cratesManager.reload();
        this.playersManager.reload();
        MenuFactory.reload();
    }

    @Override
    public boolean isDebugEnabled() {
        return this.getConfiguration().isDebug();
    }

    /**
     * Builds a Locale from the language's symbol and local name and hands it to the translation
     * provider. Any exception from the change propagates to the caller.
     */
    public void switchLanguage(Language language) throws Exception {
        Translations.getProvider().changeTranslation(new Locale(language.getSymbol(), language.getLocalName()));
    }

    /**
     * Acts only when the data folder is missing. If a folder named PhoenixCratesLite exists beside
     * it in the same parent directory, its contents are copied in; otherwise an empty folder is
     * created. An IOException from the copy is logged and construction continues.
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
                    this.getLogger().error("Failed to clone PhoenixCratesLite", e);
                }
            } else {
                dataFolder.mkdirs();
                this.getLogger().info("Created plugin data folder.");
            }
        }
    }

    /**
     * Files.walk visits each directory before its contents, so createDirectory never needs missing
     * parents. The first path visited is source itself, whose relative path is empty, so target is
     * created first. For example, source/crates/a.yml relativizes to crates/a.yml and is copied to
     * target/crates/a.yml, replacing any existing file.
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
                    Files.copy(sourcePath, targetPath, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
                }
            } catch (IOException e) {
                // Checked exceptions cannot leave the lambda. IO errors on a single entry
                // therefore surface as an unchecked RuntimeException instead of an IOException.
                throw new RuntimeException("Error cloning directory: " + e.getMessage(), e);
            }
        });
    }


    /**
     * Sends to the console sender directly, so the § colour codes in each message are shown as
     * colours rather than passed through the plugin logger.
     */
    private void sendConsoleMessage(String message) {
        Bukkit.getConsoleSender().sendMessage(message);
    }

    /**
     * Delegates to the platform, which owns the settings. isDebugEnabled reads through this
     * method.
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

    public TemplatesConfiguration getTemplatesConfiguration() {
        return templatesConfiguration;
    }

    public AsyncQueueConfigurationWorker getTemplatesConfigurationWorker() {
        return templatesConfigurationWorker;
    }

    public DatabaseProvider getDatabaseProvider() {
        return this.databaseProvider;
    }

    /**
     * Reflects only the name lookup done in onLoad, and is false before onLoad runs.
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
