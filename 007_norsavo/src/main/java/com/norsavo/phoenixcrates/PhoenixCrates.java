/*
 * Wires the crates plugin's parts together and drives them through the server plugin lifecycle.
 * The constructor picks the edition from the plugin descriptor name, prepares the data folder and
 * builds the item storage and the player, key and crate managers. onInit registers UI, services
 * and external hook providers, and onLoad then applies patches, detects optional plugins, opens
 * the database and loads players, keys, crates, menus and commands in that order. onUnload and
 * onReload tear down or refresh the same parts, and configuration and version queries are passed
 * on to the wrapped platform.
 */
package com.norsavo.phoenixcrates;

import com.norsavo.phoenixcrates.api.CratesPlugin;
import com.norsavo.phoenixcrates.api.PhoenixCratesAPI;
import com.norsavo.phoenixcrates.api.sdk.config.DatabaseConfiguration;
import com.norsavo.phoenixcrates.api.sdk.locales.Locale;
import com.norsavo.phoenixcrates.api.sdk.plugin.extensions.Extension;
import com.norsavo.phoenixcrates.commands.CrateCommandResolvers;
import com.norsavo.phoenixcrates.commands.CratesCommand;
import com.norsavo.phoenixcrates.configurations.SettingsConfiguration;
import com.norsavo.phoenixcrates.editor.EditorFacade;
import com.norsavo.phoenixcrates.internal.BundledAddonsInstaller;
import com.norsavo.phoenixcrates.internal.Constants;
import com.norsavo.phoenixcrates.internal.Files;
import com.norsavo.phoenixcrates.internal.StringKeyStore;
import com.norsavo.phoenixcrates.internal.Translations;
import com.norsavo.phoenixcrates.internal.language.Language;
import com.norsavo.phoenixcrates.lib.bstats.bukkit.Metrics;
import com.norsavo.phoenixcrates.lib.bstats.charts.SimplePie;
import com.norsavo.phoenixcrates.lib.common.services.Services;
import com.norsavo.phoenixcrates.lib.common.services.services.database.DatabaseProvider;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.UiComponents;
import com.norsavo.phoenixcrates.lib.common.utils.api.ProductVersion;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.objects.ComplexMaterial;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.workers.AsyncQueueConfigurationWorker;
import com.norsavo.phoenixcrates.limbo.Edition;
import com.norsavo.phoenixcrates.limbo.ReflectiveClasses;
import com.norsavo.phoenixcrates.limbo.hooks.placeholders.PlaceholdersExpansion;
import com.norsavo.phoenixcrates.limbo.item.ItemStorage;
import com.norsavo.phoenixcrates.managers.CratesManager;
import com.norsavo.phoenixcrates.managers.KeysManager;
import com.norsavo.phoenixcrates.managers.PlayersManager;
import com.norsavo.phoenixcrates.managers.keys.Key;
import com.norsavo.phoenixcrates.menus.MenuFactory;
import com.norsavo.phoenixcrates.patches.CratesPatches;
import com.norsavo.phoenixcrates.registries.AnimationsRegistry;
import com.norsavo.phoenixcrates.sdk.hooks.bettermodel.BetterModelHookProvider;
import com.norsavo.phoenixcrates.sdk.hooks.craftengine.CraftEngineHookProvider;
import com.norsavo.phoenixcrates.sdk.hooks.excellenteconomy.ExcellentEconomyHookProvider;
import com.norsavo.phoenixcrates.sdk.hooks.executableitems.ExecutableItemsHookProvider;
import com.norsavo.phoenixcrates.sdk.hooks.headdatabase.HeadDatabaseHookProvider;
import com.norsavo.phoenixcrates.sdk.hooks.itemsadder.ItemsAdderHookProvider;
import com.norsavo.phoenixcrates.sdk.hooks.minimessage.MiniMessageHookProvider;
import com.norsavo.phoenixcrates.sdk.hooks.mmoitems.MMOItemsHookProvider;
import com.norsavo.phoenixcrates.sdk.hooks.modelengine.ModelEngineHookProvider;
import com.norsavo.phoenixcrates.sdk.hooks.mythicitems.MythicItemsHookProvider;
import com.norsavo.phoenixcrates.sdk.hooks.mythicitems.MythicItemsProvider;
import com.norsavo.phoenixcrates.sdk.hooks.nexo.NexoHookProvider;
import com.norsavo.phoenixcrates.sdk.hooks.placeholderapi.PlaceholderHookProvider;
import com.norsavo.phoenixcrates.sdk.hooks.playerpoints.PlayerPointsHookProvider;
import com.norsavo.phoenixcrates.sdk.hooks.vault.VaultHookProvider;
import com.norsavo.phoenixcrates.sdk.hooks.votingplugin.VotingPluginHookProvider;
import com.norsavo.phoenixcrates.sdk.platforms.server.ServerPlugin;

import java.io.IOException;
import java.util.Optional;

import lombok.Getter;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

public class PhoenixCrates extends ServerPlugin implements CratesPlugin {

    /**
     * Static handle set as the first statement after super in the constructor, so it is non-null
     * before any manager is built and is replaced each time a new instance is constructed.
     */
    private static PhoenixCrates INSTANCE;

    @Deprecated
    public static PhoenixCrates getLegacyInstance() {
        return INSTANCE;
    }

    /**
     * Compares the descriptor name to "PhoenixCratesLite" ignoring case, so "phoenixcrateslite" is
     * LITE, while every other name, including an unexpected one, is PREMIUM.
     */
    public Edition getEdition() {
        return "PhoenixCratesLite".equalsIgnoreCase(getDescription().getName()) ? Edition.LITE : Edition.PREMIUM;
    }

    @Getter private final BukkitPlatform platform;

    @Getter private ItemStorage itemStorage;

    @Getter private final PlayersManager playersManager;
    @Getter private final KeysManager keysManager;
    @Getter private final CratesManager cratesManager;

    /**
     * Stays null until onLoad creates it, after components and translations are loaded and before
     * menus and the managers load.
     */
    @Getter private DatabaseProvider databaseProvider; // Set in onLoad

    /**
     * The onLoad checks set these flags once per call and never clear them, so a flag left false
     * means the check failed or did not run.
     */
    @Getter private boolean papiInstalled; // Set in onLoad
    @Getter private boolean modelEngineInstalled; // Set in onLoad
    @Getter private boolean modelEngineAvailable; // Set in onLoad
    @Getter private boolean betterModelInstalled; // Set in onLoad
    @Getter private boolean betterModelAvailable; // Set in onLoad

    public PhoenixCrates(BukkitPlatform platform) throws Exception {
        super(platform);
        this.platform = platform;
        INSTANCE = this;
        // The API's plugin instance and animation registry are set here, before the data folder,
        // item storage and managers exist, so API callers can reach a partly built plugin.
        PhoenixCratesAPI.unsafe().setPluginInstance(this);
        PhoenixCratesAPI.unsafe().setAnimationRegistry(AnimationsRegistry.getInstance());

        // Lite prepares its legacy data folder and Premium installs bundled addons, in both cases
        // before ItemStorage is created below, so storage is built after the data folder step.
        if (getEdition() == Edition.LITE) {
            initializeLegacyLiteDataFolder();
        } else {
            BundledAddonsInstaller.ensurePresent(this);
        }

        this.itemStorage = new ItemStorage(this);

        if (getEdition() == Edition.PREMIUM) {
            // The logger extension and the premium editors are named only as strings and resolved
            // by reflection, so their classes must be on the classpath at run time when the
            // edition is PREMIUM.
            getExtensionRegistry().registerExtensions(
                newPremiumOnlyExtension("com.norsavo.phoenixcrates.extensions.logger.LoggerExtension")
            );
            ReflectiveClasses.invokeStaticNoArgs(
                "com.norsavo.phoenixcrates.editor.PremiumEditorBootstrap",
                "registerEditors"
            );
        }

        // Each manager receives this plugin but loads nothing yet; data loading waits for onLoad,
        // after the database provider exists.
        this.playersManager = new PlayersManager(this);
        this.keysManager = new KeysManager(this);
        this.cratesManager = new CratesManager(this);
    }

    /**
     * Loads the class by name and calls its constructor that takes one ServerPlugin, passing this
     * plugin; a missing class, a missing constructor or a throwing constructor becomes an
     * IllegalStateException, which here makes the plugin constructor fail.
     */
    private Extension newPremiumOnlyExtension(String className) {
        try {
            Class<?> clazz = Class.forName(className);
            return (Extension) clazz.getDeclaredConstructor(ServerPlugin.class).newInstance(this);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Could not instantiate " + className, e);
        }
    }

    /**
     * Initialize the data folder for PhoenixCratesLite if it doesn't exist.
     * Clones from PhoenixCratesLite folder if it exists, otherwise creates a new folder.
     */
    private void initializeLegacyLiteDataFolder() {
        java.io.File dataFolder = getDataFolder();
        // Runs only when the data folder is absent, so an existing folder is never overwritten by
        // the copy below.
        if (!dataFolder.exists()) {
            java.io.File pluginsFolder = dataFolder.getParentFile();
            // The source is a sibling folder named PhoenixCratesLite inside the data folder's
            // parent directory.
            java.io.File phoenixCratesLiteFolder = new java.io.File(pluginsFolder, "PhoenixCratesLite");
            if (phoenixCratesLiteFolder.exists()) {
                try {
                    Files.cloneDirectory(phoenixCratesLiteFolder.toPath(), dataFolder.toPath());
                    getLogger().info("Cloned PhoenixCratesLite to plugin data folder.");
                } catch (IOException e) {
                    // A failed copy is logged and not rethrown, so construction goes on and the
                    // data folder may be missing or only partly copied.
                    getLogger().error("Failed to clone PhoenixCratesLite", e);
                }
            } else {
                dataFolder.mkdirs();
                getLogger().info("Created plugin data folder.");
            }
        }
    }

    @Override
    public void onInit() throws Exception {
		// The resolver is registered before any hook provider is added below, and it asks the hook
		// registry to turn namespaced material names into materials.
		ComplexMaterial.registerHookResolver(getHookRegistry()::resolveNamespacedMaterial);

        // UI components and services are enabled first; onUnload disables them last, in reverse
        // order.
        UiComponents.enable(this);
        Services.enable(this);

        // Resolvers are set before CratesCommand is registered in onLoad, so crate-specific
        // arguments can be resolved.
        getCommandManager().setResolvers(new CrateCommandResolvers(getCommandManager()));
        getHookRegistry().registerProvider(new MiniMessageHookProvider());
        getHookRegistry().registerProvider(new VaultHookProvider());
        getHookRegistry().registerProvider(new PlayerPointsHookProvider());
        getHookRegistry().registerProvider(new VotingPluginHookProvider());
        getHookRegistry().registerProvider(new ExcellentEconomyHookProvider());
        getHookRegistry().registerProvider(new BetterModelHookProvider());
        getHookRegistry().registerProvider(new ModelEngineHookProvider());
        // The placeholder provider receives an expansion bound to this plugin; whether it takes
        // effect is up to the hook registry.
        getHookRegistry().registerProvider(new PlaceholderHookProvider(new PlaceholdersExpansion(this)));
        getHookRegistry().registerProvider(new NexoHookProvider());
        getHookRegistry().registerProvider(new ItemsAdderHookProvider());
        getHookRegistry().registerProvider(new MythicItemsHookProvider());
        getHookRegistry().registerProvider(new MMOItemsHookProvider());
        getHookRegistry().registerProvider(new CraftEngineHookProvider());
        getHookRegistry().registerProvider(new HeadDatabaseHookProvider());
        getHookRegistry().registerProvider(new ExecutableItemsHookProvider());

        // The callback runs once the hook registry has loaded, so the MythicItems hook state is
        // known. The "pcrates:key" drop takes args[0] as a key identifier: a known id yields that
        // key's item stack, and an unknown id makes getKeyByIdentifier return null, which Optional
        // turns into a null drop. A missing args[0] is not checked.
        getHookRegistry().onLoad(() -> {
            if (getHookRegistry().isHookEnabled(MythicItemsHookProvider.class)) {
                getHookRegistry().getHook(MythicItemsProvider.class)
                    .registerItemDrop("pcrates:key", args ->
                        Optional.ofNullable(keysManager.getKeyByIdentifier(args[0]))
                            .map(Key::createItemStack)
                            .orElse(null)
                    );
            }
        });

        // The string key store is set up only for the Lite edition.
        if (getEdition() == Edition.LITE) {
            StringKeyStore.initialize(this);
        }
    }

    @Override
    public void onLoad() throws Exception {

        sendConsoleMessage("§eChecking for internal patchs...");
        // Patches are applied before any other load step.
        new CratesPatches(this).load();

        papiInstalled = Bukkit.getServer().getPluginManager().getPlugin("PlaceholderAPI") != null;
        if (papiInstalled) {
            sendConsoleMessage("§7Placeholder API founded. Preparing placeholders...");
        } else {
            sendConsoleMessage("§7PlaceholderAPI is not installed. If you want to support more placeholders in this plugin install it.");
            sendConsoleMessage("§7-> See more at: https://www.spigotmc.org/resources/placeholderapi.6245/");
        }

        // Model Engine
        Plugin modelEnginePlugin = Bukkit.getServer().getPluginManager().getPlugin("ModelEngine");
        // Here "installed" means present and enabled, and "available" also needs the ModelEngine
        // hook enabled in the registry; a disabled plugin leaves both false.
        modelEngineInstalled = modelEnginePlugin != null && modelEnginePlugin.isEnabled();
        if (modelEnginePlugin != null) {
            if (modelEnginePlugin.isEnabled()) {
                sendConsoleMessage("§7Model Engine founded. Preparing model engine...");
                modelEngineAvailable = getHookRegistry().isHookEnabled(ModelEngineHookProvider.class);
            } else
                sendConsoleMessage("§7ModelEngine founded but didn't loaded correctly. (ModelEngine disabled)");
        } else {
            sendConsoleMessage("§7Model Engine is not installed. If you want to support custom models in this plugin install it.");
            sendConsoleMessage("§7-> (Meg 4) See more at: https://mythiccraft.io/index.php?resources/20-off-model-engine%E2%80%94ultimate-entity-model-manager-1-19-4-1-20-1.1213/");
        }

        // BetterModel
        Plugin betterModelPlugin = Bukkit.getServer().getPluginManager().getPlugin("BetterModel");
        // Unlike ModelEngine, BetterModel counts as installed when present even if disabled, and
        // available just when it is enabled, without asking the hook registry.
        betterModelInstalled = betterModelPlugin != null;
        if (betterModelPlugin != null) {
            if (betterModelPlugin.isEnabled()) {
                sendConsoleMessage("§7BetterModel founded. Preparing BetterModel engine...");
                betterModelAvailable = true;
            } else {
                sendConsoleMessage("§7BetterModel founded but didn't loaded correctly. (BetterModel disabled)");
            }
        } else {
            sendConsoleMessage("§7BetterModel is not installed. If you want to support custom models in this plugin install it.");
            sendConsoleMessage("§7-> See more at: https://modrinth.com/plugin/bettermodel");
        }

        sendConsoleMessage("§eLoading components...");
        Constants.load();
        Translations.register(this);
        EditorFacade.initialize(this);

        sendConsoleMessage("§eLoading database...");

        // Lite always uses SQLite and ignores the configured database; Premium reads the database
        // section of the settings.
        DatabaseConfiguration databaseConfig = getEdition() == Edition.LITE
            ? DatabaseConfiguration.sqlite()
            : getConfiguration().getDatabase();

        // The type is lowercased only for the message; the whole configuration object is passed to
        // the database service.
        sendConsoleMessage("§eInitializing " + databaseConfig.getType().toLowerCase() + " database provider...");
        this.databaseProvider = Services.getDatabaseService().createProvider(this, databaseConfig);

        sendConsoleMessage("§eLoading menus...");
        MenuFactory.initialize(this);

        sendConsoleMessage("§eLoading players data...");
        // Players load before keys and keys before crates, all after the database provider and
        // menus are ready; the counts are logged right after each load.
        playersManager.load();

        sendConsoleMessage("§eLoading keys...");
        keysManager.load();
        sendConsoleMessage("§7Loaded " + keysManager.getRegisteredKeys().size() + " keys.");

        sendConsoleMessage("§eLoading crates...");
        cratesManager.load();
        sendConsoleMessage("§7Loaded " + cratesManager.getRegisteredTypes().size() + " types.");
        sendConsoleMessage("§7Loaded " + cratesManager.getCrates().size() + " crates.");

        sendConsoleMessage("§eLoading commands...");
        // The command is registered only after crates load, so its handlers run against loaded
        // data.
        getCommandManager().registerCommand(new CratesCommand(), true);

        // bstats
        Metrics metrics = new Metrics(original, 15278);
        // The chart reports "Lite" or "Premium" from getEdition, evaluated when the metrics
        // library requests the value.
        metrics.addCustomChart(new SimplePie("premium_vs_lite", () ->
            getEdition() == Edition.LITE ? "Lite" : "Premium"
        ));
    }

    @Override
    public void onUnload() throws Exception {
        // Managers unload in the reverse of their load order, crates first and players last,
        // followed by item storage; the null checks skip any that are unset.
        if (cratesManager != null)
            cratesManager.unload();

        if (keysManager != null)
            keysManager.unload();

        if (playersManager != null)
            playersManager.unload();

        if (itemStorage != null)
            itemStorage.unload();

        // Menus are disposed before services and UI components are disabled, since those were
        // enabled first in onInit.
        MenuFactory.dispose();

        Services.disable();
        UiComponents.disable();
    }

    @Override
    public void onReload() throws Exception {
        // The configuration worker is closed, reopened and validated before anything reloads, so
        // translations, managers and menus read the refreshed configuration.
        getConfigurationWorker().close();
        getConfigurationWorker().open();
        getConfigurationWorker().validate();

        Translations.reload();
        // Reload order is keys, crates, players, then menus, which differs from the onLoad order
        // of players, keys, crates; the database provider is not recreated.
        keysManager.reload();
        cratesManager.reload();
        playersManager.reload();
        MenuFactory.reload();
    }

    @Override
    public boolean isDebugEnabled() {
        return getConfiguration().isDebug();
    }

    public void switchLanguage(Language language) throws Exception {
        // Builds a locale from the language's symbol and local name and passes it to the
        // translation provider; any failure from the change propagates to the caller.
        Translations.getProvider().changeTranslation(new Locale(language.getSymbol(), language.getLocalName()));
    }

    /**
     * Sends directly to the console sender rather than the plugin logger, so the section-sign
     * colour codes in the messages are passed as they are.
     */
    private void sendConsoleMessage(String message) {
        Bukkit.getConsoleSender().sendMessage(message);
    }

    @Override
    public SettingsConfiguration getConfiguration() {
        // Settings come from the platform, so Lite's database choice above overrides what these
        // settings hold.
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
}
