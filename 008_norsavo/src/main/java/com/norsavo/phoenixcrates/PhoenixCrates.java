package com.norsavo.phoenixcrates;

import com.norsavo.phoenixcrates.api.CratesPlugin;
import com.norsavo.phoenixcrates.api.PhoenixCratesAPI;
import com.norsavo.phoenixcrates.api.sdk.config.DatabaseConfiguration;
import com.norsavo.phoenixcrates.api.sdk.locales.Locale;
import com.norsavo.phoenixcrates.api.sdk.plugin.extensions.Extension;
import com.norsavo.phoenixcrates.api.sdk.scheduler.Task;
import com.norsavo.phoenixcrates.bedrock.Bedrock;
import com.norsavo.phoenixcrates.bedrock.BedrockForms;
import com.norsavo.phoenixcrates.commands.ConfigCommands;
import com.norsavo.phoenixcrates.commands.CrateCommandResolvers;
import com.norsavo.phoenixcrates.commands.CratesCommand;
import com.norsavo.phoenixcrates.configurations.SettingsConfiguration;
import com.norsavo.phoenixcrates.editor.EditorFacade;
import com.norsavo.phoenixcrates.internal.AddonTranslatableFile;
import com.norsavo.phoenixcrates.internal.Backups;
import com.norsavo.phoenixcrates.internal.BundledAddonsInstaller;
import com.norsavo.phoenixcrates.internal.ConsoleProblems;
import com.norsavo.phoenixcrates.internal.Constants;
import com.norsavo.phoenixcrates.internal.Files;
import com.norsavo.phoenixcrates.internal.RewardHealthReport;
import com.norsavo.phoenixcrates.internal.SafeModeGuard;
import com.norsavo.phoenixcrates.internal.StagedReload;
import com.norsavo.phoenixcrates.internal.StartupProblem;
import com.norsavo.phoenixcrates.internal.StringKeyStore;
import com.norsavo.phoenixcrates.internal.Translations;
import com.norsavo.phoenixcrates.internal.language.Language;
import com.norsavo.phoenixcrates.lib.bstats.bukkit.Metrics;
import com.norsavo.phoenixcrates.lib.bstats.charts.SimplePie;
import com.norsavo.phoenixcrates.lib.common.services.Services;
import com.norsavo.phoenixcrates.lib.common.services.services.database.DatabaseProvider;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.BedrockClicks;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.UiComponents;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.editor.LayoutEditorContext;
import com.norsavo.phoenixcrates.lib.common.utils.api.ProductVersion;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.objects.ComplexMaterial;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.workers.AsyncQueueConfigurationWorker;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.workers.ConfigurationWorker;
import com.norsavo.phoenixcrates.limbo.Edition;
import com.norsavo.phoenixcrates.limbo.ReflectiveClasses;
import com.norsavo.phoenixcrates.limbo.hooks.placeholders.PlaceholdersExpansion;
import com.norsavo.phoenixcrates.limbo.item.ItemStorage;
import com.norsavo.phoenixcrates.managers.CratesManager;
import com.norsavo.phoenixcrates.managers.KeysManager;
import com.norsavo.phoenixcrates.managers.PlayersManager;
import com.norsavo.phoenixcrates.managers.crates.rewards.RewardHealth;
import com.norsavo.phoenixcrates.managers.keys.CachedKey;
import com.norsavo.phoenixcrates.managers.keys.Key;
import com.norsavo.phoenixcrates.managers.keys.PendingKeyDeliveries;
import com.norsavo.phoenixcrates.menus.MenuFactory;
import com.norsavo.phoenixcrates.patches.CratesPatches;
import com.norsavo.phoenixcrates.registries.AnimationsRegistry;
import com.norsavo.phoenixcrates.sdk.hooks.bettermodel.BetterModelHookProvider;
import com.norsavo.phoenixcrates.sdk.hooks.craftengine.CraftEngineHookProvider;
import com.norsavo.phoenixcrates.sdk.hooks.eco.EcoHookProvider;
import com.norsavo.phoenixcrates.sdk.hooks.excellenteconomy.ExcellentEconomyHookProvider;
import com.norsavo.phoenixcrates.sdk.hooks.executableitems.ExecutableItemsHookProvider;
import com.norsavo.phoenixcrates.sdk.hooks.floodgate.FloodgateHookProvider;
import com.norsavo.phoenixcrates.sdk.hooks.geyser.GeyserHookProvider;
import com.norsavo.phoenixcrates.sdk.hooks.headdatabase.HeadDatabaseHookProvider;
import com.norsavo.phoenixcrates.sdk.hooks.itemsadder.ItemsAdderHookProvider;
import com.norsavo.phoenixcrates.sdk.hooks.vault.MiniMessageHookProvider;
import com.norsavo.phoenixcrates.sdk.hooks.mmoitems.MMOItemsHookProvider;
import com.norsavo.phoenixcrates.sdk.hooks.modelengine.ModelEngineHookProvider;
import com.norsavo.phoenixcrates.sdk.hooks.mythicitems.MythicItemsHookProvider;
import com.norsavo.phoenixcrates.sdk.hooks.mythicitems.MythicItemsProvider;
import com.norsavo.phoenixcrates.sdk.hooks.nexo.NexoHookProvider;
import com.norsavo.phoenixcrates.sdk.hooks.phoenixcurrencies.PhoenixCurrenciesHookProvider;
import com.norsavo.phoenixcrates.sdk.hooks.placeholderapi.PlaceholderHookProvider;
import com.norsavo.phoenixcrates.sdk.hooks.playerpoints.PlayerPointsHookProvider;
import com.norsavo.phoenixcrates.sdk.hooks.vault.VaultHookProvider;
import com.norsavo.phoenixcrates.sdk.hooks.votingplugin.VotingPluginHookProvider;
import com.norsavo.phoenixcrates.sdk.platforms.server.ServerPlugin;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.IntConsumer;

import lombok.Generated;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

public class PhoenixCrates extends ServerPlugin implements CratesPlugin {

    private static PhoenixCrates INSTANCE;

    @Deprecated
    public static PhoenixCrates getLegacyInstance() {
        return INSTANCE;
    }

    private final BukkitPlatform platform;

    public Edition getEdition() {
        return "PhoenixCratesLite".equalsIgnoreCase(getDescription().getName()) ? Edition.LITE : Edition.PREMIUM;
    }

    /**
     * Plugin zero phase.
     * Registers the plugin with the API and creates the managers.
     */
    public PhoenixCrates(BukkitPlatform platform) throws Exception {
        super(platform);
        this.platform = platform;
        // prepares on the async scheduler and applies on the main thread
        this.stagedReload = new StagedReload<>(
                task -> getScheduler().runAsync(task),
                task -> getScheduler().runSync(task));

        INSTANCE = this;
        PhoenixCratesAPI.unsafe().setPluginInstance(this);
        PhoenixCratesAPI.unsafe().setAnimationRegistry(AnimationsRegistry.getInstance());

        if (getEdition() == Edition.LITE) {
            initializeLegacyLiteDataFolder();
        } else {
            // copies the bundled add-ons out when they are missing
            BundledAddonsInstaller.ensurePresent(this);
        }

        this.itemStorage = new ItemStorage();

        if (getEdition() == Edition.PREMIUM) {
            getExtensionRegistry()
                    .registerExtensions(newPremiumOnlyExtension("com.norsavo.phoenixcrates.extensions.logger.LoggerExtension"));

            // the premium layout editors are registered by reflection
            ReflectiveClasses.invokeStaticNoArgs("com.norsavo.phoenixcrates.editor.PremiumEditorBootstrap",
                    "registerEditors");
        }

        playersManager = new PlayersManager(this);
        keysManager = new KeysManager(this);
        cratesManager = new CratesManager(this);
        pendingKeyDeliveries = new PendingKeyDeliveries(this);
        safeModeGuard = new SafeModeGuard(this);
    }

    @Override
    protected boolean usesAddons() {
        // the limited mode runs without add-ons
        return !safeMode;
    }

    /**
     * The limited mode: keys can be given, taken and viewed, but crates cannot be opened.
     */
    private volatile boolean safeMode;

    /**
     * Whether the load phase finished.
     */
    private boolean started;

    /**
     * Whether the crates, commands and editors of the full feature set are loaded.
     */
    private boolean featuresLoaded;

    public boolean isSafeMode() {
        return safeMode;
    }

    public boolean isStarted() {
        return started;
    }

    /**
     * Starts the plugin in the limited mode.
     */
    public void startSafeMode() throws Exception {
        this.safeMode = true;

        init();
        load();
    }

    /**
     * Starts the plugin with the full feature set.
     */
    public void startFull() throws Exception {
        this.safeMode = false;

        init();
        load();
    }

    /**
     * Leaves the limited mode without a restart and loads the full feature set.
     */
    public void exitSafeMode() throws Exception {
        if (!safeMode) {
            return;
        }

        safeModeGuard.disable();
        step("unregister the limited-mode commands", () -> {
            if (configCommands != null) {
                configCommands.unload();
            }

            unregisterCratesCommand();
        });

        safeMode = false;

        // add-ons were skipped when the plugin started in the limited mode
        if (!addonsInitialized) {
            addonsInitialized = true;
            getAddonRegistry().initializeAddons();
        }

        keysManager.reload();
        loadFeatures();
        getAddonRegistry().loadAddons();
        getHookRegistry().loadHooks();
        getCommandManager().load();
        pendingKeyDeliveries.deliverOnline();
    }

    /**
     * Switches a running plugin with the full feature set back to the limited mode.
     */
    public void enterSafeMode() {
        if (safeMode || !featuresLoaded) {
            // either already limited, or the features were never loaded
            return;
        }

        safeMode = true;

        // every step is isolated so a failing one does not stop the switch
        step("settle the crate openings", () -> {
            cratesManager.unload();
            cratesManager.shutdown();
        });
        step("stop the add-ons", () -> getAddonRegistry().disableAddons());
        step("close the layout editor", () -> {
            if (layoutEditor != null) {
                layoutEditor.disable();
                layoutEditor = null;
            }
        });
        step("unregister the commands", () -> {
            if (configCommands != null) {
                configCommands.unload();
            }

            unregisterCratesCommand();
        });
        step("save the players", playersManager::unload);

        cancelRewardRecheck();

        featuresLoaded = false;

        step("start the limited mode", this::enableSafeModeRuntime);
    }

    private Extension newPremiumOnlyExtension(String className) {
        try {
            Class<?> clazz = Class.forName(className);
            return (Extension) clazz.getDeclaredConstructor(ServerPlugin.class).newInstance(this);
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException("Could not instantiate " + className, exception);
        }
    }

    private void initializeLegacyLiteDataFolder() {
        File currentDataFolder = this.getDataFolder();
        if (!currentDataFolder.exists()) {
            File pluginsFolder = currentDataFolder.getParentFile();
            File prevDataFolder = new File(pluginsFolder, "PhoenixCratesLite");
            if (prevDataFolder.exists()) {
                try {
                    Files.cloneDirectory(prevDataFolder.toPath(), currentDataFolder.toPath());
                    this.getLogger().info("Cloned PhoenixCratesLite to plugin data folder.");
                } catch (IOException e) {
                    this.getLogger().error("Failed to clone PhoenixCratesLite", e);
                }
            } else {
                currentDataFolder.mkdirs();
                this.getLogger().info("Created plugin data folder.");
            }
        }
    }

    /**
     * Plugin first phase.
     * Enables the UI framework and the services and registers the hook providers.
     */
    @Override
    public void onInit() throws Exception {
        // namespaced materials are resolved through the hooks
        ComplexMaterial.registerHookResolver(getHookRegistry()::resolveNamespacedMaterial);

        // the limited mode ships no add-ons, so there is nothing to discover
        this.addonsInitialized = !safeMode;

        UiComponents.enable(this);

        // the GUI and chat flows ask for a click without knowing whether the player is
        // on Java, so the platform switch lives here rather than in the framework
        BedrockClicks.setPicker(
                new BedrockClicks.Picker() {
                    @Override
                    public boolean isBedrock(Player player) {
                        return Bedrock.isBedrock(player);
                    }

                    @Override
                    public void pick(Player player, String title, List<String> buttons,
                                     IntConsumer chosen, Runnable dismissed) {
                        // a back button follows the listed choices
                        List<String> entries = new ArrayList<>(buttons);
                        entries.add(BedrockForms.line("bedrock.click-actions.back"));

                        boolean sent = BedrockForms.choose(player, title, BedrockForms.line("bedrock.click-actions.content"),
                                entries, index -> {
                                    if (index < buttons.size()) {
                                        chosen.accept(index);
                                    } else {
                                        dismissed.run();
                                    }
                                }, dismissed);

                        if (!sent) {
                            dismissed.run();
                        }
                    }

                    @Override
                    public boolean ask(Player player, String title, String field, String prompt,
                                       String initial, Consumer<String> answer) {
                        return BedrockForms.ask(player, title, prompt, field, initial, answer);
                    }

                    @Override
                    public boolean askInputs(Player player, String title, String message,
                                             List<String> labels, List<String> initial,
                                             Consumer<List<String>> answers) {
                        return BedrockForms.askInputs(player, title, message, labels, initial, answers);
                    }

                    @Override
                    public boolean askList(Player player, String title, String message, String field,
                                           List<String> initial, Consumer<List<String>> answers) {
                        return BedrockForms.askList(player, title, initial, answers);
                    }
                });

        Services.enable(this);
        getCommandManager().setResolvers(new CrateCommandResolvers(getCommandManager()));

        getHookRegistry().registerProvider(new MiniMessageHookProvider());
        getHookRegistry().registerProvider(new VaultHookProvider());
        getHookRegistry().registerProvider(new PlayerPointsHookProvider());
        getHookRegistry().registerProvider(new VotingPluginHookProvider());
        getHookRegistry().registerProvider(new ExcellentEconomyHookProvider());
        getHookRegistry().registerProvider(new BetterModelHookProvider());
        getHookRegistry().registerProvider(new ModelEngineHookProvider());
        getHookRegistry().registerProvider(new PlaceholderHookProvider(new PlaceholdersExpansion(this)));
        getHookRegistry().registerProvider(new FloodgateHookProvider());
        getHookRegistry().registerProvider(new GeyserHookProvider());
        getHookRegistry().registerProvider(new NexoHookProvider());
        getHookRegistry().registerProvider(new ItemsAdderHookProvider());
        getHookRegistry().registerProvider(new MythicItemsHookProvider());
        getHookRegistry().registerProvider(new MMOItemsHookProvider());
        getHookRegistry().registerProvider(new CraftEngineHookProvider());
        getHookRegistry().registerProvider(new HeadDatabaseHookProvider());
        getHookRegistry().registerProvider(new ExecutableItemsHookProvider());
        getHookRegistry().registerProvider(new EcoHookProvider());
        getHookRegistry().registerProvider(new PhoenixCurrenciesHookProvider());

        getHookRegistry().onLoad(() -> {
            if (getHookRegistry().isHookEnabled(MythicItemsHookProvider.class)) {
                MythicItemsProvider mythicItemsProvider = getHookRegistry().getHook(MythicItemsProvider.class);
                mythicItemsProvider.registerItemDrop("pcrates:key", args -> {
                    return Optional.ofNullable(keysManager.getKeyByIdentifier(args[0]))
                            .map(Key::createItemStack)
                            .orElse(null);
                });
            }
        });

        if (getEdition() == Edition.LITE) {
            StringKeyStore.initialize(this);
        }
    }

    /**
     * Plugin second phase.
     * Loads the data layer, then either the limited mode or the full feature set.
     */
    @Override
    public void onLoad() throws Exception {
        this.loadDataLayer();

        this.started = true;

        if (safeMode) {
            // the limited mode loads only its own commands
            enableSafeModeRuntime();
            return;
        }

        this.loadFeatures();
    }

    /**
     * Everything that reads or holds player data: patches, hooks detection, database,
     * menus, players and keys.
     */
    private void loadDataLayer() throws Exception {
        Backups.backupIfVersionChanged(this);

        this.sendConsoleMessage("§eChecking for internal patchs...");
        new CratesPatches(this).load();

        // PlaceholderAPI
        this.papiInstalled = Bukkit.getServer().getPluginManager().getPlugin("PlaceholderAPI") != null;
        if (papiInstalled) {
            this.sendConsoleMessage("§7Placeholder API founded. Preparing placeholders...");
        } else {
            this.sendConsoleMessage("§7PlaceholderAPI is not installed. If you want to support more placeholders in this plugin install it.");
            this.sendConsoleMessage("§7-> See more at: https://www.spigotmc.org/resources/placeholderapi.6245/");
        }

        // ModelEngine
        Plugin modelEnginePlugin = Bukkit.getServer().getPluginManager().getPlugin("ModelEngine");
        this.modelEngineInstalled = modelEnginePlugin != null && modelEnginePlugin.isEnabled();
        if (modelEnginePlugin != null) {
            if (modelEnginePlugin.isEnabled()) {
                this.sendConsoleMessage("§7Model Engine founded. Preparing model engine...");
                this.modelEngineAvailable = getHookRegistry().getRegisteredHooks().stream()
                        .anyMatch(p -> p.getProvider() instanceof ModelEngineHookProvider);
            } else {
                this.sendConsoleMessage("§7ModelEngine founded but didn't loaded correctly. (ModelEngine disabled)");
            }
        } else {
            this.sendConsoleMessage("§7Model Engine is not installed. If you want to support custom models in this plugin install it.");
            this.sendConsoleMessage("§7-> (Meg 4) See more at: https://mythiccraft.io/index.php?resources/20-off-model-engine%E2%80%94ultimate-entity-model-manager-1-19-4-1-20-1.1213/");
        }

        // BetterModel
        Plugin betterModelPlugin = Bukkit.getServer().getPluginManager().getPlugin("BetterModel");
        this.betterModelInstalled = betterModelPlugin != null;
        if (betterModelPlugin != null) {
            if (betterModelPlugin.isEnabled()) {
                this.sendConsoleMessage("§7BetterModel founded. Preparing BetterModel engine...");
                this.betterModelAvailable = true;
            } else {
                this.sendConsoleMessage("§7BetterModel founded but didn't loaded correctly. (BetterModel disabled)");
            }
        } else {
            this.sendConsoleMessage("§7BetterModel is not installed. If you want to support custom models in this plugin install it.");
            this.sendConsoleMessage("§7-> See more at: https://modrinth.com/plugin/bettermodel");
        }

        // Data
        this.sendConsoleMessage("§eLoading components...");
        Constants.load();
        Translations.register(this);

        this.sendConsoleMessage("§eLoading database...");

        DatabaseConfiguration databaseConfig = getEdition() == Edition.LITE ? DatabaseConfiguration.sqlite() : this.getConfiguration().getDatabase();

        this.sendConsoleMessage("§eInitializing " + databaseConfig.getType().toLowerCase() + " database provider...");
        try {
            this.databaseProvider = Services.getDatabaseService().createProvider(this, databaseConfig);
        } catch (Exception | LinkageError exception) {
            // The cause stays attached so the console still shows the real failure
            throw new StartupProblem(ConsoleProblems.database(databaseConfig, exception), exception);
        }

        this.sendConsoleMessage("§eLoading menus...");
        MenuFactory.initialize(this);

        this.sendConsoleMessage("§eLoading players data...");
        playersManager.load();

        this.sendConsoleMessage("§eLoading keys...");
        keysManager.load();
        this.sendConsoleMessage("§7Loaded " + keysManager.getRegisteredKeys().size() + " keys.");
        pendingKeyDeliveries.load();
    }

    /**
     * The limited mode's runtime: the limited crates command, the config.yml commands
     * and the safe mode guard.
     */
    private void enableSafeModeRuntime() throws Exception {
        this.cratesCommand = new CratesCommand(true);
        getCommandManager().registerCommand(cratesCommand, true);

        this.configCommands = new ConfigCommands(this, cratesCommand);
        this.configCommands.sync();

        safeModeGuard.enable();

        sendConsoleMessage("§c[PhoenixCrates] Running in limited mode: keys can be given, taken and viewed, crates cannot be opened until the license is valid.");
    }

    /**
     * Builds everything the full feature set adds on top of the data: the editors, the
     * crates, the commands and the statistics.
     */
    private void loadFeatures() throws Exception {
        EditorFacade.initialize(this);

        // layout editors: Premium-only
        if (getEdition() == Edition.PREMIUM && layoutEditor == null) {
            layoutEditor = new LayoutEditorContext(this, Translations.getProvider(), () -> Translations.t("plugin-prefix")[0]);
            layoutEditor.enable();
        }

        this.sendConsoleMessage("§eLoading crates...");
        cratesManager.load();
        this.sendConsoleMessage("§7Loaded " + cratesManager.getRegisteredTypes().size() + " types.");
        this.sendConsoleMessage("§7Loaded " + cratesManager.getCrates().size() + " crates.");

        this.sendConsoleMessage("§eLoading commands...");
        this.cratesCommand = new CratesCommand(false);
        getCommandManager().registerCommand(cratesCommand, true);

        this.configCommands = new ConfigCommands(this, cratesCommand);
        this.configCommands.sync();

        // Statistics. Kept across a re-enable so only one Metrics instance exists.
        if (this.metrics == null) {
            this.metrics = new Metrics(original, 15278);
            this.metrics.addCustomChart(new SimplePie("premium_vs_lite", () -> getEdition() == Edition.LITE ? "Lite" : "Premium"));
        }

        this.featuresLoaded = true;

        // hooked plugins may not be ready yet, so hook problems are checked once more
        scheduleRewardValidation(true);
    }

    /** The delay before the second reward check when hooks reported problems. */
    private static final long REWARD_RECHECK_TICKS = 200L;

    private Task rewardRecheckTask;

    /**
     * Validates the rewards on the next tick and, when asked and hooks reported
     * problems, once more after {@link #REWARD_RECHECK_TICKS} ticks.
     */
    public void scheduleRewardValidation(boolean recheckHooks) {
        cancelRewardRecheck();
        getScheduler().runSync(() -> {
            validateRewards(true);

            if (recheckHooks && RewardHealth.hasHookProblems()) {
                rewardRecheckTask = getScheduler().runSync(() -> {
                    rewardRecheckTask = null;
                    validateRewards(true);
                }, REWARD_RECHECK_TICKS);
            }
        }, 1L);
    }

    private void cancelRewardRecheck() {
        if (rewardRecheckTask != null) {
            rewardRecheckTask.cancel();
            rewardRecheckTask = null;
        }
    }

    /**
     * Checks every crate's rewards and, when asked, reports the findings.
     *
     * @param report also writes the findings to the console
     */
    public List<RewardHealth.Problem> validateRewards(boolean report) {
        if (safeMode || !featuresLoaded) {
            // the crates are not loaded; keep what the last check found
            return RewardHealth.getProblems();
        }

        List<RewardHealth.Problem> problems = RewardHealth.validateAll(cratesManager.getRegisteredTypes());
        if (report) {
            RewardHealthReport.console(problems);
        }
        return problems;
    }

    /**
     * Unloads the crate openings and saves the players.
     */
    public void settleOpenings() {
        step("settle the crate openings", () -> {
            if (cratesManager != null) {
                cratesManager.unload();
            }
        });
        step("save the players", () -> {
            if (playersManager != null) {
                playersManager.unload();
            }
        });
    }

    /**
     * Every step is isolated so a step that throws does not skip the ones after it.
     */
    @Override
    public void onUnload() throws Exception {
        cancelRewardRecheck();

        step("stop the limited mode", safeModeGuard::disable);

        step("stop the crate listeners", () -> {
            if (cratesManager != null) {
                cratesManager.shutdown();
            }
        });
        step("close the layout editor", () -> {
            if (layoutEditor != null) {
                layoutEditor.disable();
            }
        });
        step("unload the crates", () -> {
            if (cratesManager != null) {
                cratesManager.unload();
            }
        });
        step("unload the keys", () -> {
            if (keysManager != null) {
                keysManager.unload();
            }
        });
        step("save the players", () -> {
            if (playersManager != null) {
                playersManager.unload();
            }
        });
        step("unregister the config.yml commands", () -> {
            if (configCommands != null) {
                configCommands.unload();
            }
        });
        step("unregister /crates", this::unregisterCratesCommand);
        step("dispose the menus", MenuFactory::dispose);
        step("disable the services", Services::disable);
        step("close the database", () -> {
            if (databaseProvider != null) {
                databaseProvider.close();
            }
        });
        step("disable the menu framework", UiComponents::disable);
    }

    /**
     * Stops the statistics and closes the add-on jars.
     */
    public void releaseRuntime() {
        step("stop the metrics", () -> {
            if (metrics != null) {
                metrics.shutdown();
                metrics = null;
            }
        });
        step("close the add-on jars", () -> getAddonRegistry().unloadAddons());
    }

    /**
     * Unregisters the crates command from the command manager and removes every
     * Bukkit known-command entry that points at it.
     */
    private void unregisterCratesCommand() {
        CratesCommand command = this.cratesCommand;
        this.cratesCommand = null;

        if (command == null || command.getRegisteredCommand() == null) {
            return;
        }

        Command registered = command.getRegisteredCommand();

        getCommandManager().unregisterCommand(command);

        Map<String, Command> known = getCommandManager().getBukkitKnownCommands();
        if (known != null) {
            known.values().removeIf(existing -> existing == registered);
        }
    }

    /**
     * A single shutdown step that may throw.
     */
    @FunctionalInterface
    private interface UnloadStep {
        void run() throws Exception;
    }

    /**
     * Runs a single shutdown step, logging anything it throws, including a
     * {@link LinkageError}, so the next step still runs.
     */
    private void step(String what, UnloadStep step) {
        try {
            step.run();
        } catch (Exception | LinkageError exception) {
            getLogger().error("Could not " + what + " while disabling", exception);
        }
    }

    /**
     * Runs the reload in an async prepare phase and a main-thread apply phase.
     *
     * @see #onReload()
     */
    private final StagedReload<PreparedReload> stagedReload;

    private ItemStorage itemStorage;

    private final PlayersManager playersManager;
    private final KeysManager keysManager;
    private final CratesManager cratesManager;
    private DatabaseProvider databaseProvider;

    private CratesCommand cratesCommand;
    private ConfigCommands configCommands;

    private LayoutEditorContext layoutEditor;
    private Metrics metrics;

    private boolean papiInstalled;
    private boolean modelEngineInstalled;
    private boolean modelEngineAvailable;
    private boolean betterModelInstalled;
    private boolean betterModelAvailable;

    private boolean addonsInitialized;

    /**
     * Key grants that missed their player.
     */
    private final PendingKeyDeliveries pendingKeyDeliveries;
    private final SafeModeGuard safeModeGuard;

    private static final class PreparedReload {

        private final YamlConfiguration settingsYaml;
        private final Translations.Prepared translations;
        private final List<CachedKey> keys;
        private final CratesManager.PreparedCrates crates;
        private final MenuFactory.PreparedMenus menus;

        private PreparedReload(YamlConfiguration settingsYaml,
                               Translations.Prepared translations, List<CachedKey> keys,
                               CratesManager.PreparedCrates crates, MenuFactory.PreparedMenus menus) {
            this.settingsYaml = settingsYaml;
            this.translations = translations;
            this.keys = keys;
            this.crates = crates;
            this.menus = menus;
        }
    }

    /**
     * Runs the heavy part of a reload off the main thread.
     *
     * @see #onReload()
     */
    public void requestReload(CommandSender issuer) {
        if (safeMode) {
            // in the limited mode a reload retries the license instead
            platform.retryLicense(issuer);
            return;
        }

        final boolean started;

        started = stagedReload.start(
                () -> Translations.send(issuer, Translations.t("plugin-reloading")),
                this::prepareReload,
                this::applyReload,
                failure -> finishReload(issuer, failure)
        );

        if (!started) {
            // a reload is already running
            Translations.send(issuer, Translations.t("plugin-reload-in-progress"));
        }
    }

    /**
     * Reads and parses the settings, translations, keys, crates and menus.
     */
    private PreparedReload prepareReload() throws Exception {
        // the settings worker is closed before the configuration is cloned and reloaded
        AsyncQueueConfigurationWorker settingsWorker = getConfigurationWorker();
        settingsWorker.close();

        SettingsConfiguration settings = (SettingsConfiguration) getConfiguration().clone();
        ConfigurationWorker worker = new ConfigurationWorker(this, settings, settingsWorker.getSourceFileName(), settingsWorker.getTargetFileName());
        worker.load();
        YamlConfiguration settingsYaml = YamlConfiguration.loadConfiguration(settingsWorker.getConfigurationFile());

        Translations.Prepared translations = Translations.prepare(settings.getLanguage());

        List<CachedKey> keys = keysManager.prepareReload();
        CratesManager.PreparedCrates crates = cratesManager.prepareReload();
        playersManager.reload();
        MenuFactory.PreparedMenus menus = MenuFactory.prepareReload();

        return new PreparedReload(settingsYaml, translations, keys, crates, menus);
    }

    /**
     * Applies the prepared reload through {@link #onReload()}.
     */
    private void applyReload(PreparedReload prepared) throws Exception {
        preparedReload = prepared;
        try {
            this.reload();
        } finally {
            preparedReload = null;
            // prefetched add-on files are never kept past the reload
            AddonTranslatableFile.clearPrefetched();
        }
    }

    private void finishReload(CommandSender issuer, Throwable failure) {
        if (failure == null) {
            Translations.send(issuer, Translations.t("plugin-reloaded"));
            return;
        }

        // a failed reload may leave the configuration workers closed, so they are reopened
        AddonTranslatableFile.clearPrefetched();

        try {
            getConfigurationWorker().open();
            keysManager.getFilesWorker().open();
            cratesManager.getFilesWorker().open();
            cratesManager.getLocationsWorker().open();
        } catch (Exception | LinkageError exception) {
            getLogger().error("Could not reopen the configuration workers after a failed reload", exception);
        }

        Translations.error(issuer, failure);
    }

    /**
     * The main-thread tail of a staged reload: applies the prepared settings,
     * translations, keys, crates and menus.
     */
    private void applyPreparedReload(PreparedReload prepared) throws Exception {
        AsyncQueueConfigurationWorker settingsWorker = getConfigurationWorker();
        settingsWorker.getReader().injectYamlSection(prepared.settingsYaml, getConfiguration());
        getConfiguration().onLoad();
        settingsWorker.open();

        Translations.apply(prepared.translations);
        if (configCommands != null) {
            configCommands.sync();
        }

        keysManager.applyReload(prepared.keys);
        cratesManager.applyReload(prepared.crates);
        MenuFactory.applyReload(prepared.menus);

        scheduleRewardValidation(false);
    }

    @Override
    public void onReload() throws Exception {
        PreparedReload prepared = preparedReload;
        if (prepared != null) {
            applyPreparedReload(prepared);
            return;
        }

        // without a staged prepare, every manager reloads in place
        getConfigurationWorker().close();
        getConfigurationWorker().open();
        getConfigurationWorker().validate();
        Translations.reload();

        if (configCommands != null) {
            configCommands.sync();
        }

        keysManager.reload();
        cratesManager.reload();
        playersManager.reload();
        MenuFactory.reload();

        scheduleRewardValidation(false);
    }

    /**
     * Payloads prepared by the staged reload's async phase, held only while
     * {@link #applyReload} slots them into the main-thread reload that follows.
     */
    private PreparedReload preparedReload;

    @Override
    public boolean isDebugEnabled() {
        return this.getConfiguration().isDebug();
    }

    public void switchLanguage(Language language) throws Exception {
        Translations.getProvider().changeTranslation(new Locale(language.getSymbol(), language.getLocalName()));
    }

    private void sendConsoleMessage(String message) {
        Bukkit.getConsoleSender().sendMessage(message);
    }

    @Override
    @Generated
    public BukkitPlatform getPlatform() {
        return platform;
    }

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

    @Generated
    public ItemStorage getItemStorage() {
        return itemStorage;
    }

    @Override
    @Generated
    public PlayersManager getPlayersManager() {
        return playersManager;
    }

    @Override
    @Generated
    public KeysManager getKeysManager() {
        return keysManager;
    }

    @Override
    @Generated
    public CratesManager getCratesManager() {
        return cratesManager;
    }

    @Generated
    public DatabaseProvider getDatabaseProvider() {
        return databaseProvider;
    }

    @Generated
    public CratesCommand getCratesCommand() {
        return cratesCommand;
    }

    @Generated
    public ConfigCommands getConfigCommands() {
        return configCommands;
    }

    @Generated
    public LayoutEditorContext getLayoutEditor() {
        return layoutEditor;
    }

    @Generated
    public Metrics getMetrics() {
        return metrics;
    }

    @Generated
    public boolean isPapiInstalled() {
        return papiInstalled;
    }

    @Generated
    public boolean isModelEngineInstalled() {
        return modelEngineInstalled;
    }

    @Generated
    public boolean isModelEngineAvailable() {
        return modelEngineAvailable;
    }

    @Generated
    public boolean isBetterModelInstalled() {
        return betterModelInstalled;
    }

    @Generated
    public boolean isBetterModelAvailable() {
        return betterModelAvailable;
    }

    @Generated
    public StagedReload<PreparedReload> getStagedReload() {
        return stagedReload;
    }

    @Generated
    public PendingKeyDeliveries getPendingKeyDeliveries() {
        return pendingKeyDeliveries;
    }

    @Generated
    public SafeModeGuard getSafeModeGuard() {
        return safeModeGuard;
    }
}
