package com.norsavo.phoenixcrates.menus;

import com.norsavo.phoenixcrates.Crates;
import com.norsavo.phoenixcrates.PhoenixCrates;
import com.norsavo.phoenixcrates.api.sdk.plugin.addons.Addon;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.configuration.ContainerConfiguration;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.ConfigFile;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.workers.ConfigurationWorker;
import com.norsavo.phoenixcrates.lib.common.utils.utility.FileUtil;
import com.norsavo.phoenixcrates.limbo.Edition;
import com.norsavo.phoenixcrates.menus.crates.ConfirmationMenu;
import com.norsavo.phoenixcrates.menus.crates.CratePreviewMenu;
import com.norsavo.phoenixcrates.menus.crates.CrateRerollMenu;
import com.norsavo.phoenixcrates.menus.crates.CrateSelectRewardMenu;
import com.norsavo.phoenixcrates.menus.keys.VirtualKeysMenu;
import com.norsavo.phoenixcrates.sdk.platforms.server.registries.ServerAddonRegistry;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Supplier;

import lombok.AllArgsConstructor;
import lombok.Getter;

public class MenuFactory {

    private static MenuFactory INSTANCE;
    @Getter
    private final PhoenixCrates plugin;
    @Getter
    private final Map<String, ContainerConfiguration> configurations = new LinkedHashMap<>();
    /** key -> relative path, e.g. {@code menus/foo.yml} (default-folder menus) or any addon path. */
    @Getter
    private final Map<String, String> paths = new LinkedHashMap<>();
    /** The menu-type system: type tag -> constructor. Addons can register their own. */
    @Getter
    private final Map<String, Supplier<? extends ContainerConfiguration>> typeSuppliers = new LinkedHashMap<>();
    /**
     * Addon-registered menus ({@code registerConfiguration}), remembered so a reload can re-install
     * them when their addon is still enabled. Keyed by configuration key.
     */
    private final Map<String, Registration> registrations = new LinkedHashMap<>();

    public static MenuFactory getInstance() {
        Objects.requireNonNull(INSTANCE, "MenuFactory was not initialized.");
        return INSTANCE;
    }

    public static void initialize(final PhoenixCrates plugin) throws Exception {
        // A second call is ignored, including one with a different plugin. Call dispose first to
        // start over.
        if (INSTANCE != null) return;
        INSTANCE = new MenuFactory(plugin);
        INSTANCE.load();
    }

    /**
     * Empties the factory and drops the singleton.
     */
    public static void dispose() {
        if (INSTANCE == null) return;
        INSTANCE.unload();
        INSTANCE = null;
    }

    /**
     * Reloads every menu (defaults + files) in place from disk, keeping the live addon registrations.
     *
     * @see MenuFactory#load(Map)
     */
    public static void reload() throws Exception {
        Objects.requireNonNull(INSTANCE, "MenuFactory was not initialized.");
        // Must run before unload, because activeRegistrations reads the live configurations map
        // that unload clears.
        final Map<String, ContainerConfiguration> registered = INSTANCE.activeRegistrations();
        INSTANCE.unload();
        INSTANCE.load(registered);
    }

    public MenuFactory(final PhoenixCrates plugin) {
        this.plugin = plugin;
    }

    public void load() throws Exception {
        load(Collections.emptyMap());
    }

    /**
     * The read phase: parses the menu files and rebuilds the default menus into detached
     * configurations, WITHOUT touching live state.
     *
     * @see MenuFactory#applyReload(com.norsavo.phoenixcrates.menus.MenuFactory.PreparedMenus)
     */
    public static PreparedMenus prepareReload() throws Exception {
        Objects.requireNonNull(INSTANCE, "MenuFactory was not initialized.");
        // Reads files and builds new objects but leaves the live maps as they are, so menus stay
        // usable until applyReload.
        return INSTANCE.readMenus();
    }

    /**
     * The apply phase: keeps the live addon registrations and swaps the prepared menus in.
     *
     * @see #load(Map)
     */
    public static void applyReload(final PreparedMenus prepared) throws Exception {
        Objects.requireNonNull(INSTANCE, "MenuFactory was not initialized.");
        final Map<String, ContainerConfiguration> registered = INSTANCE.activeRegistrations();
        INSTANCE.unload();
        // unload keeps typeSuppliers. This call only restores the built-in tags over any addon
        // override of them.
        INSTANCE.registerBuiltInTypes();
        INSTANCE.install(prepared, registered);
    }

    /**
     * Loads (or reloads) the menu files from {@code menus/} plus the built-in default menus, in
     * place.
     * <p>
     * On a reload ({@link #reload()}) the caller passes the live registered configurations to carry
     * over. On initial startup pass {@code Collections.emptyMap()}.
     */
    private void load(final Map<String, ContainerConfiguration> registered) throws Exception {
        // Types must be registered before readMenus, which snapshots typeSuppliers and skips files
        // whose tag has no supplier.
        registerBuiltInTypes();
        install(readMenus(), registered);
    }

    /** Reads the files and rebuilds the defaults into detached configurations; touches no live state. */
    private PreparedMenus readMenus() throws Exception {
        final File menusFolder = new File(plugin.getDataFolder(), "menus");
        if (!menusFolder.exists()) menusFolder.mkdirs();

        // Outside the premium edition the reroll and virtual-keys menus are not built. Their types
        // are not registered either, so files tagged CRATE_REROLL or VIRTUAL_KEYS are skipped too.
        final boolean premium = Crates.getPlugin().getEdition() == Edition.PREMIUM;

        final Map<String, PreparedMenu> builtIn = new LinkedHashMap<>();
        loadDefaultRewardsPreviewConfiguration(builtIn);
        loadCrateSelectRewardConfiguration(builtIn);
        loadConfirmationMenuConfiguration(builtIn);
        if (premium) {
            loadCrateRerollConfiguration(builtIn);
            loadVirtualKeysConfiguration(builtIn);
        }

        // Built-in and addon keys claim their file, so a file under the same name is skipped below.
        final Set<String> claimed;
        final Map<String, Supplier<? extends ContainerConfiguration>> suppliers;
        // Takes copies under the lock so the file parsing below runs without holding it.
        // Registrations or types added after this point are not seen by this read.
        synchronized (this) {
            claimed = new HashSet<>(builtIn.keySet());
            claimed.addAll(registrations.keySet());
            suppliers = new HashMap<>(typeSuppliers);
        }

        final Map<String, PreparedMenu> files = new LinkedHashMap<>();
        for (final File file : menusFolder.listFiles()) {
            // Only regular files ending in .yml (any case) are read; .yaml files and subfolders
            // are ignored.
            if (!file.isFile() || !FileUtil.getExtensionWithoutName(file.getName()).equalsIgnoreCase("yml")) continue;
            final String key = FileUtil.getNameWithoutExtension(file.getName());
            // The key is the file name without extension, so menus/foo.yml becomes key foo.
            if (claimed.contains(key)) continue;

            final ConfigFile configFile = new ConfigFile(plugin, "menus/" + file.getName());
            final Object rawType = configFile.get("settings.type");
            final String type = rawType == null ? "UNKNOWN" : String.valueOf(rawType);

            // Tags are stored upper-case, so "rewards_preview" in a file matches REWARDS_PREVIEW.
            // A file without settings.type gets the tag UNKNOWN and is skipped unless a type with
            // that tag has been registered.
            final Supplier<? extends ContainerConfiguration> supplier = suppliers.get(type.toUpperCase());
            if (supplier == null) continue;
            final ContainerConfiguration configuration = supplier.get();
            if (!isActive(ownerOf(configuration))) continue;
            new ConfigurationWorker(plugin, configuration, null, "menus/" + file.getName()).load();
            files.put(key, new PreparedMenu(configuration, "menus/" + file.getName()));
        }

        return new PreparedMenus(builtIn, files);
    }

    /**
     * Installs the prepared built-in menus, then re-adds the live addon registrations, then the
     * loaded files whose key is not taken yet and whose owner is still active.
     */
    private void install(final PreparedMenus prepared, final Map<String, ContainerConfiguration> registered) throws Exception {
        for (final Map.Entry<String, PreparedMenu> entry : prepared.builtIn.entrySet()) {
            put(entry.getKey(), entry.getValue().configuration, entry.getValue().path);
        }

        replayRegistrations(registered);

        for (final Map.Entry<String, PreparedMenu> entry : prepared.files.entrySet()) {
            final PreparedMenu menu = entry.getValue();
            // Skipping taken keys makes the order in this method decide precedence: built-ins
            // first, then addon registrations, then plain files. A file named like a registration
            // that was added after the read phase is dropped here.
            if (configurations.containsKey(entry.getKey())) continue;
            // Checked again, not only while reading, because an addon can be disabled between
            // prepareReload and applyReload.
            if (!isActive(ownerOf(menu.configuration))) continue;
            put(entry.getKey(), menu.configuration, menu.path);
        }
    }

    /**
     * Keeps configurations and paths keyed alike. Every install goes through here.
     */
    private void put(final String key, final ContainerConfiguration configuration, final String path) {
        configurations.put(key, configuration);
        paths.put(key, path);
    }

    /**
     * Re-adds the addon registrations — carrying over the live configuration during a reload,
     * otherwise loading a fresh one. Skips registrations whose addon is no longer enabled and drops
     * them from the registry for good.
     */
    private void replayRegistrations(final Map<String, ContainerConfiguration> registered) throws Exception {
        for (final Iterator<Map.Entry<String, Registration>> iterator = registrations.entrySet().iterator(); iterator.hasNext(); ) {
            final Map.Entry<String, Registration> entry = iterator.next();
            final Registration registration = entry.getValue();
            // Removal is permanent: if the addon is enabled again, its menu returns only when it
            // calls registerConfiguration again.
            if (!isActive(registration.owner)) {
                iterator.remove();
                continue;
            }
            // A live configuration is reused as is. Otherwise a clone of the object first passed
            // to registerConfiguration is reloaded from the registration's path.
            final ContainerConfiguration current = registered.get(entry.getKey());
            if (current != null) {
                put(entry.getKey(), current, registration.path);
            } else {
                loadRegistered(entry.getKey(), registration.supplier.get(), registration.path, registration.forcedType);
            }
        }
    }

    /** The live registered menus whose addon is still enabled, for carrying over across a reload. */
    private Map<String, ContainerConfiguration> activeRegistrations() {
        final Map<String, ContainerConfiguration> active = new HashMap<>();
        for (final Map.Entry<String, Registration> entry : registrations.entrySet()) {
            final ContainerConfiguration configuration = configurations.get(entry.getKey());
            if (configuration != null && isActive(entry.getValue().owner)) {
                active.put(entry.getKey(), configuration);
            }
        }
        return active;
    }

    /** The addon that owns a configuration's class, or {@code null} if it is not loaded by an addon. */
    private static Addon ownerOf(final ContainerConfiguration configuration) {
        // Menus whose class comes from the plugin or server class loader have no owner and always
        // count as active.
        final ClassLoader loader = configuration.getClass().getClassLoader();
        return loader instanceof ServerAddonRegistry.AddonClassLoader
            ? ((ServerAddonRegistry.AddonClassLoader) loader).getAddon()
            : null;
    }

    /** A menu is active if it has no owning addon or its addon is enabled. */
    private static boolean isActive(final Addon owner) {
        return owner == null || owner.isEnabled();
    }

    /**
     * A load-ready copy of a live menu (fresh clone, re-loaded silently from its file), or
     * {@code null} if the key is unknown. Write it back with {@link #replace}.
     */
    public synchronized ContainerConfiguration copy(final String key) throws Exception {
        final ContainerConfiguration live = configurations.get(key);
        if (live == null) return null;
        // The clone is separate from the live object, so edits stay off the live menu until
        // written back with replace.
        final ContainerConfiguration copy = (ContainerConfiguration) live.clone();
        final ConfigurationWorker worker = new ConfigurationWorker(plugin, copy, null, pathOf(key));
        worker.setSilent(true);
        worker.load();
        // Reloading from the file would apply the file's settings.type, so the live type, for
        // example an addon's forcedType, is put back.
        copy.getSettings().setType(live.getSettings().getType()); // keep the live menu's type
        return copy;
    }

    /** Replaces a menu's live configuration (and saves it at its own path) so changes apply instantly. */
    public synchronized void replace(final String key, final ContainerConfiguration configuration) {
        // Unknown keys fall back to menus/<key>.yml, so a new menu is saved and registered there.
        final String path = pathOf(key);
        // Persist and register at the live path, so a file loaded from a custom path is replaced
        // in place rather than duplicated at the default location.
        new ConfigurationWorker(plugin, configuration, null, path).save();
        put(key, configuration, path);
    }

    /** The relative path a menu was loaded from / is saved at, or the conventional default. */
    public String pathOf(final String key) {
        return paths.getOrDefault(key, "menus/" + key + ".yml");
    }

    /**
     * Runs on every load and apply, so an addon that registered one of these tags is overridden by
     * the built-in class again.
     */
    private void registerBuiltInTypes() {
        registerType("REWARDS_PREVIEW", CratePreviewMenu.CratePreviewMenuConfiguration::new);
        registerType("SELECT_REWARD", CrateSelectRewardMenu.CrateSelectRewardMenuConfiguration::new);
        registerType("CONFIRMATION", ConfirmationMenu.ConfirmationMenuConfiguration::new);
        if (Crates.getPlugin().getEdition() == Edition.PREMIUM) {
            registerType("CRATE_REROLL", CrateRerollMenu.CrateRerollMenuConfiguration::new);
            registerType("VIRTUAL_KEYS", VirtualKeysMenu.VirtualKeysMenuConfiguration::new);
        }
    }

    /**
     * Registers an extendable menu type so addons can introduce their own: bind a
     * {@code settings.type} tag to the {@link ContainerConfiguration} class that handles it.
     *
     * @param type     the {@code settings.type} tag (case-insensitive).
     * @param supplier constructor for a fresh configuration of that type.
     */
    public synchronized void registerType(final String type, final Supplier<? extends ContainerConfiguration> supplier) {
        Objects.requireNonNull(type, "type");
        Objects.requireNonNull(supplier, "supplier");
        typeSuppliers.put(type.toUpperCase(), supplier);
    }

    /**
     * Registers an addon's menu configuration into the live factory: it loads the file at
     * {@code path} (setting {@code settings.type} to {@code forcedType} when given) and stores it
     * in memory and in {@link #paths}. The registration is remembered for later reloads.
     */
    public synchronized <T extends ContainerConfiguration> T registerConfiguration(final String key,
                                                                                   final T configuration,
                                                                                   final String path,
                                                                                   final String forcedType) throws Exception {
        Objects.requireNonNull(key, "key");
        Objects.requireNonNull(configuration, "configuration");
        Objects.requireNonNull(path, "path");
        // A later registration with the same key replaces this one. The owner comes from the class
        // loader of the configuration's class, so only classes loaded by an addon get an owner.
        registrations.put(key, new Registration(() -> (ContainerConfiguration) configuration.clone(),
            path, forcedType, ownerOf(configuration)));
        return loadRegistered(key, configuration, path, forcedType);
    }

    private <T extends ContainerConfiguration> T loadRegistered(final String key,
                                                                final T configuration,
                                                                final String path,
                                                                final String forcedType) throws Exception {
        new ConfigurationWorker(plugin, configuration, null, path).load();
        // A null, empty or blank forcedType keeps whatever settings.type the file holds.
        if (forcedType != null && !forcedType.trim().isEmpty()) {
            configuration.getSettings().setType(forcedType);
        }
        put(key, configuration, path);
        return configuration;
    }

    /** Convenience: register with the configuration's own declared type. */
    public synchronized <T extends ContainerConfiguration> T registerConfiguration(final String key,
                                                                                   final T configuration,
                                                                                   final String path) throws Exception {
        return registerConfiguration(key, configuration, path, null);
    }

    private void loadDefaultRewardsPreviewConfiguration(final Map<String, PreparedMenu> builtIn) throws Exception {
        final CratePreviewMenu.CratePreviewMenuConfiguration configuration = new CratePreviewMenu.CratePreviewMenuConfiguration();
        new ConfigurationWorker(plugin, configuration, null, "menus/default_rewards_preview.yml").load();
        // The type is set after loading, so a built-in menu keeps its type whatever its file says.
        configuration.getSettings().setType("REWARDS_PREVIEW");
        builtIn.put("default_rewards_preview", new PreparedMenu(configuration, "menus/default_rewards_preview.yml"));
    }

    private void loadCrateRerollConfiguration(final Map<String, PreparedMenu> builtIn) throws Exception {
        final CrateRerollMenu.CrateRerollMenuConfiguration configuration = new CrateRerollMenu.CrateRerollMenuConfiguration();
        new ConfigurationWorker(plugin, configuration, null, "menus/default_crate_reroll.yml").load();
        configuration.getSettings().setType("CRATE_REROLL");
        builtIn.put("default_crate_reroll", new PreparedMenu(configuration, "menus/default_crate_reroll.yml"));
    }

    private void loadCrateSelectRewardConfiguration(final Map<String, PreparedMenu> builtIn) throws Exception {
        final CrateSelectRewardMenu.CrateSelectRewardMenuConfiguration configuration = new CrateSelectRewardMenu.CrateSelectRewardMenuConfiguration();
        new ConfigurationWorker(plugin, configuration, null, "menus/default_select_reward.yml").load();
        configuration.getSettings().setType("SELECT_REWARD");
        builtIn.put("default_select_reward", new PreparedMenu(configuration, "menus/default_select_reward.yml"));
    }

    private void loadConfirmationMenuConfiguration(final Map<String, PreparedMenu> builtIn) throws Exception {
        final ConfirmationMenu.ConfirmationMenuConfiguration configuration = new ConfirmationMenu.ConfirmationMenuConfiguration();
        new ConfigurationWorker(plugin, configuration, null, "menus/confirmation_menu.yml").load();
        configuration.getSettings().setType("CONFIRMATION");
        builtIn.put("confirmation_menu", new PreparedMenu(configuration, "menus/confirmation_menu.yml"));
    }

    private void loadVirtualKeysConfiguration(final Map<String, PreparedMenu> builtIn) throws Exception {
        final VirtualKeysMenu.VirtualKeysMenuConfiguration configuration = new VirtualKeysMenu.VirtualKeysMenuConfiguration();
        new ConfigurationWorker(plugin, configuration, null, "menus/virtual_keys.yml").load();
        configuration.getSettings().setType("VIRTUAL_KEYS");
        builtIn.put("virtual_keys", new PreparedMenu(configuration, "menus/virtual_keys.yml"));
    }

    /**
     * Only the live menus are cleared. Registered types and addon registrations stay, and reload
     * and applyReload depend on that to re-install them.
     */
    public void unload() {
        configurations.clear();
        paths.clear();
    }

    @Deprecated
    public ContainerConfiguration getConfigurationOrNull(String key) {
        return configurations.get(key);
    }

    public ContainerConfiguration getConfiguration(String key) {
        // Fails with a NullPointerException naming the key. Use getConfigurationOrNull to test for
        // presence.
        return Objects.requireNonNull(configurations.get(key), "Configuration with key \"" + key + "\" not found");
    }

    public static final class PreparedMenus {

        private final Map<String, PreparedMenu> builtIn;
        private final Map<String, PreparedMenu> files;

        private PreparedMenus(final Map<String, PreparedMenu> builtIn, final Map<String, PreparedMenu> files) {
            this.builtIn = builtIn;
            this.files = files;
        }
    }

    @AllArgsConstructor
    private static final class PreparedMenu {

        private final ContainerConfiguration configuration;
        private final String path;
    }

    @AllArgsConstructor
    private static final class Registration {

        private final Supplier<ContainerConfiguration> supplier;
        private final String path;
        private final String forcedType;
        private final Addon owner;
    }
}
