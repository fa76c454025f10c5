package com.norsavo.phoenixcrates.lib.common.addons;

import com.google.common.collect.ImmutableList;
import com.norsavo.phoenixcrates.lib.common.utils.api.ProductVersion;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Collectors;

import org.apache.commons.lang.Validate;
import org.bukkit.Bukkit;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * A class that let your plugin load, enable, disable, unload addons created by {@link  Addon}
 */
@SuppressWarnings({"unchecked", "unused", "RedundantSuppression"})
public class AddonsManager {

    /**
     * Instance of the main plugin
     */
    private final JavaPlugin plugin;
    /**
     * Hash containing all loaded addons
     */
    private final Map<Class<? extends Addon>, AddonRegistration> loadedAddons;
    /**
     * Map that make addons available through a String lookup(using the addon.yml name)
     */
    private final Map<String, Addon> addonsLookupMap;

    /**
     * Create a new AddonsManager that will be handled by the specified {@link  JavaPlugin}
     *
     * @param plugin JavaPlugin wrapper that will handle this AddonsManager
     */
    public AddonsManager(JavaPlugin plugin) {
        // The lookup map is a plain HashMap; loadAddon writes to it inside a synchronized block.
        loadedAddons = new ConcurrentHashMap<>();
        addonsLookupMap = new HashMap<>();
        this.plugin = plugin;
    }

    /**
     * Load a addon from a File
     *
     * @param file File that are a jar to load as {@link  Addon}
     * @return {@code false} if an unspecified error occurs while loading the {@link  Addon}
     */
    public boolean loadAddon(File file) {
        // Every failure is logged with its stack trace and ends in false. The addon is registered
        // only after all steps pass.
        try {
            // Only the name ending is checked, without the dot; loadAddons already filters on
            // ".jar".
            Validate.isTrue(file.getName().endsWith("jar"), "File is not a jar");

            // Reads addon.yml before any addon class is loaded, so a jar without one fails early.
            AddonDescriptionFile description = getAddonDescription(file);

            Bukkit.getConsoleSender().sendMessage("Loading addon " + description.getName() + " v" + description.getVersion());

            // The parent is the plugin's own class loader, so addon classes can see the plugin and
            // its libraries.
            AddonClassLoader classLoader = new AddonClassLoader(file, description, plugin.getClass().getClassLoader());
            Addon addon = classLoader.getAddon();

            // Each failure path closes the loader so the jar file is released.
            if (addon == null) {
                classLoader.close();
                throw new IllegalStateException("Failed to initiate main class");
            }

            String requiredVersion = addon.getRequiredPluginVersion();

            // A null required version skips the check. A positive compare result means the running
            // plugin is older than required and rejects the addon.
            if (requiredVersion != null) {
                if (ProductVersion.compare(requiredVersion, plugin.getDescription().getVersion()) > 0) {
                    classLoader.close();
                    throw new IllegalStateException("This addon requires " + plugin.getName() + " v" + requiredVersion + " or higher!");
                }
            }

            Class<?> classToLoad = Class.forName(description.getClassLoaderOf(), true, classLoader);

            if (classToLoad.isAssignableFrom(Addon.class)) {
                classLoader.close();
                throw new IllegalStateException("Specified class loader dont contain an addon");
            }

            // Runs before onLoad so onLoad can already use getPlugin, getName and getDataFolder.
            addon.initialize(this, plugin, file, description);
            addon.onLoad();

            // Keeps the loader with the addon so unloadAddon can close it later.
            AddonRegistration registration = new AddonRegistration(addon, classLoader);
            synchronized (loadedAddons) {
                // Keyed by the addon's class, so a second addon of the same class replaces the
                // first entry.
                loadedAddons.put(addon.getClass(), registration);
            }
            synchronized (addonsLookupMap) {
                // Keyed by the name with spaces turned into underscores; a duplicate name
                // overwrites the earlier addon.
                addonsLookupMap.put(description.getName(), addon);
            }

            return true;
        } catch (Exception e) {
            plugin.getLogger().severe("Could not load addon " + file.getName() + ": " + e.getMessage());
            e.printStackTrace();
        }

        return false;
    }

    // Parses addon.yml from the jar root. The keys name, main and version are required; the others
    // are optional.
    private AddonDescriptionFile getAddonDescription(File file) throws IOException {
        try (JarFile jar = new JarFile(file)) {
            JarEntry entry = jar.getJarEntry("addon.yml");
            if (entry == null) {
                throw new RuntimeException("No addon.yml found");
            }

            try (InputStreamReader reader = new InputStreamReader(jar.getInputStream(entry))) {
                YamlConfiguration yaml = YamlConfiguration.loadConfiguration(reader);

                AddonDescriptionFile description = new AddonDescriptionFile();
                Object mutable = null;

                mutable = yaml.get("name");
                Validate.notNull(mutable, "Name can not be null");
                // Spaces become underscores in the lookup name, e.g. "My Addon" becomes
                // "My_Addon"; the display name keeps the spaces.
                description.setName(String.valueOf(mutable).replace(" ", "_"));
                description.setDisplayName(String.valueOf(mutable));

                mutable = yaml.get("name");
                Validate.notNull(mutable, "Plugin can not be null");
                description.setPlugin(String.valueOf(mutable).replace(" ", "_"));
                // The host plugin must be enabled, or loading fails here.
                Validate.isTrue(Bukkit.getPluginManager().isPluginEnabled(plugin), plugin + " is not loaded or enabled");

                mutable = yaml.get("main");
                Validate.notNull(mutable, "can not be null");
                // main must be a YAML string; all spaces are removed from the class name.
                Validate.isTrue(mutable instanceof String, "can not have space");
                description.setClassLoaderOf(String.valueOf(mutable).replace(" ", ""));

                mutable = yaml.get("version");
                Validate.notNull(mutable, "can not be null");
                description.setVersion(String.valueOf(mutable));

                // A single value becomes a one-element list, and list items are converted with
                // String.valueOf. A value that is neither a list nor a string fails the cast, and
                // the load with it.
                mutable = yaml.get("depend");
                if (mutable != null) {
                    if (mutable instanceof List) {
                        List<String> dependList = ((List<?>) mutable).stream().map(String::valueOf).collect(Collectors.toList());
                        description.setDepend(Collections.unmodifiableList(dependList));
                    } else {
                        description.setDepend(ImmutableList.of((String) mutable));
                    }
                }

                mutable = yaml.get("soft-depend");
                if (mutable != null) {
                    if (mutable instanceof List) {
                        List<String> dependList = ((List<?>) mutable).stream().map(String::valueOf).collect(Collectors.toList());
                        description.setDepend(Collections.unmodifiableList(dependList));
                    } else {
                        description.setDepend(ImmutableList.of((String) mutable));
                    }
                }

                // Optional; left unset when the key is absent.
                mutable = yaml.get("description");
                if (mutable != null) {
                    description.setDescription(String.valueOf(mutable));
                }

                mutable = yaml.get("authors");
                if (mutable != null) {
                    if (mutable instanceof List) {
                        List<String> dependList = ((List<?>) mutable).stream().map(String::valueOf).collect(Collectors.toList());
                        description.setDepend(Collections.unmodifiableList(dependList));
                    } else {
                        description.setDepend(ImmutableList.of((String) mutable));
                    }
                }
                return description;
            }
        }
    }

    /**
     * Load all addons in the "addons" directory of the plugin data folder
     */
    public void loadAddons() {
        // Same folder that Addon.getDataFolder uses as the parent of each addon's data folder.
        File folder = new File(plugin.getDataFolder(), "addons");

        if (!folder.exists()) {
            //noinspection ResultOfMethodCallIgnored
            folder.mkdirs();
        }

        if (folder.isDirectory()) {
            // listFiles returns null on an I/O error, which is checked below.
            File[] files = folder.listFiles((dir, name) -> name.endsWith(".jar"));

            if (files != null) {
                // Load order follows listFiles, which is unspecified. A failing jar does not stop
                // the jars after it.
                for (File file : files) {
                    loadAddon(file);
                }
            }
        }
    }

    /**
     * Enable all loaded addons
     *
     * @see #enableAddon
     */
    public void enableAddons() {
        for (AddonRegistration registration : loadedAddons.values()) {
            enableAddon(registration.addon);
        }
    }

    /**
     * Disable all loaded addons
     *
     * @see #disableAddon
     */
    public void disableAddons() {
        for (AddonRegistration registration : loadedAddons.values()) {
            disableAddon(registration.addon);
        }
    }

    /**
     * Unload all loaded addons
     *
     * @see #unloadAddon
     */
    public void unloadAddons() throws IOException {
        // ConcurrentHashMap iterators tolerate the removals made by unloadAddon. An IOException
        // from closing one loader stops the loop and leaves the remaining addons loaded.
        for (AddonRegistration registration : loadedAddons.values()) {
            unloadAddon(registration.addon);
        }
    }

    /**
     * Enable the specified addon
     *
     * @param addon Addon instance to enable
     * @see Addon#isEnabled
     */
    public void enableAddon(Addon addon) {
        // Enabling an addon that is already enabled does nothing, so enableAddons can be called
        // more than once.
        if (addon.isEnabled()) {
            return;
        }

        try {
            Bukkit.getConsoleSender().sendMessage(
                    "Enabling addon "
                            + addon.getDescription().getName() + " v" +
                            addon.getDescription().getVersion()
            );
            addon.onEnable();
            // Set only after onEnable returns, so an exception leaves the addon disabled and a
            // later call tries again.
            addon.setEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Disable the specified addon
     *
     * @param addon Addon instance to disable
     * @see Addon#isEnabled
     */
    public void disableAddon(Addon addon) {
        if (!addon.isEnabled()) {
            return;
        }

        try {
            addon.onDisable();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Set even when onDisable throws, so the addon never stays marked as enabled.
        addon.setEnabled(false);
    }

    /**
     * Disable and unload the specified addon
     * addon "enabled" status will be disabled and the addon will be unloaded from given addons lists
     *
     * @param addon Addon instance to disable and unload
     */
    public void unloadAddon(Addon addon) throws IOException {
        // The addon is disabled before its loader is closed, so onDisable can still load its own
        // classes.
        if (addon.isEnabled()) {
            disableAddon(addon);
        }

        AddonRegistration registration = loadedAddons.remove(addon.getClass());
        addonsLookupMap.remove(addon.getDescription().getName());

        // Null when the addon was never registered in this manager, so there is no loader to
        // close.
        if (registration != null) {
            registration.classLoader.close();
        }
    }

    /**
     * Return the loaded addon instance of the specified class.
     *
     * @param addonClazz Class to the addon instance
     * @return The specified class to the addon instance, otherwise it will return null if nothing was found
     */
    public <T extends Addon> T getAddon(Class<T> addonClazz) {
        // Looks up the exact class; a subclass or superclass returns null.
        AddonRegistration registration = loadedAddons.get(addonClazz);
        return registration == null ? null : (T) registration.addon;
    }

    /**
     * Returning an Addon stored into {@link  #addonsLookupMap} hash.
     *
     * @param name Addon yaml name
     * @return Addon stored, otherwise it will return null if nothing was found
     */
    public Addon getAddon(String name) {
        return addonsLookupMap.get(name);
    }

    public boolean isAddonEnabled(String name) {
        return getAddon(name) != null;
    }

    /**
     * Returning the JavaPlugin instance
     *
     * @return {@link  JavaPlugin} instance
     */
    public JavaPlugin getPlugin() {
        return plugin;
    }

    /**
     * Get the map of all loaded addons.
     *
     * @return Loaded Addons
     */
    public Map<Class<? extends Addon>, AddonRegistration> getLoadedAddons() {
        // Returns the live map, not a copy, so changes made through it affect this manager.
        return loadedAddons;
    }

    /**
     * Get the map where all addons are stored by their addon yaml name
     * this allows to get an {@link  Addon} without import it.
     *
     * @return Addon names linked to the {@link  Addon}
     */
    public Map<String, Addon> getAddonsLookupMap() {
        // Returns the live map, not a copy.
        return addonsLookupMap;
    }

    // Pairs an addon with the loader that loaded it, so the loader can be closed on unload.
    public static class AddonRegistration {

        private final Addon addon;
        private final AddonClassLoader classLoader;

        public Addon getAddon() {
            return addon;
        }

        public AddonClassLoader getClassLoader() {
            return classLoader;
        }

        public AddonRegistration(Addon addon, AddonClassLoader classLoader) {
            this.addon = addon;
            this.classLoader = classLoader;
        }
    }
}
