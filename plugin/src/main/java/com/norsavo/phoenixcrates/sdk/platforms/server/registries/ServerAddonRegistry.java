/*
 * Discovers add-on jars and drives them through their lifecycle. initializeAddons scans the addons
 * folder in sorted order, and initAddon reads each jar's addon.yml, loads its main class in a
 * per-jar class loader, checks the gate and the required plugin version, then calls initialize and
 * onLoad before registering it. Registrations live in two concurrent maps, one keyed by the
 * add-on's exact class and one by its description name, and the lookup and lifecycle methods read
 * them. The expected order is initializeAddons, then loadAddons, then disableAddons or
 * unloadAddons, the last also closing each jar's class loader.
 */
package com.norsavo.phoenixcrates.sdk.platforms.server.registries;

import com.norsavo.phoenixcrates.api.sdk.plugin.addons.Addon;
import com.norsavo.phoenixcrates.api.sdk.plugin.addons.AddonDescription;
import com.norsavo.phoenixcrates.api.sdk.plugin.addons.AddonGate;
import com.norsavo.phoenixcrates.api.sdk.plugin.addons.AddonRefusedException;
import com.norsavo.phoenixcrates.api.sdk.plugin.addons.AddonRegistry;
import com.norsavo.phoenixcrates.lib.common.utils.api.ProductVersion;
import com.norsavo.phoenixcrates.sdk.platforms.server.ServerPlugin;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * The add-ons of a plugin: every jar in its "addons" data folder with an addon.yml (name, main,
 * version). initializeAddons loads and registers them (calling onLoad), loadAddons enables them,
 * disableAddons disables them. A gate, when set, may refuse an add-on before its main class is
 * instantiated.
 */
public class ServerAddonRegistry implements AddonRegistry {

    private final ServerPlugin plugin;
    /**
     * Keyed by addon.getClass(), so getAddon(Class) finds an add-on only by its exact main class,
     * not by a supertype.
     */
    private final Map<Class<? extends Addon>, AddonRegistration> loadedAddons = new ConcurrentHashMap<>();
    /**
     * Keyed by the addon.yml name after spaces become underscores; initAddon rejects a second jar
     * with a name already here.
     */
    private final Map<String, Addon> addonsLookupMap = new ConcurrentHashMap<>();
    /**
     * Null means no check; a gate set later only affects jars initialised after that.
     */
    private AddonGate gate;

    public ServerAddonRegistry(ServerPlugin plugin) {
        this.plugin = plugin;
    }

    public File getAddonsFolder() {
        return new File(plugin.getDataFolder(), "addons");
    }

    /**
     * Registers every add-on jar of the addons folder (creating the folder when missing).
     */
    public void initializeAddons() {
        File folder = getAddonsFolder();
        if (!folder.exists()) folder.mkdirs();
        File[] files = folder.listFiles((dir, name) -> name.endsWith(".jar"));
        // listFiles gives null when the path is not a readable directory, for example when mkdirs
        // failed.
        if (files == null) return;
        // Sorting by path makes the load order alphabetical and repeatable, since listFiles
        // returns files in no set order.
        Arrays.sort(files);
        // Each jar's failure is caught inside initAddon, so one bad jar does not stop the rest.
        for (File file : files) initAddon(file);
    }

    /**
     * Loads the jar's addon, asks the gate, and registers it. Any failure is logged and gives
     * false; a refused add-on is only reported by the gate.
     */
    @Override
    public boolean initAddon(File file) {
        // Declared outside the try so both catch blocks can close the loader opened for a failed
        // add-on.
        AddonClassLoader classLoader = null;
        try {
            AddonDescription description = readDescription(file);
            // The name is checked before any class loading, so a duplicate never opens a loader.
            if (addonsLookupMap.containsKey(description.getName()))
                throw new IllegalStateException("An addon named " + description.getName() + " is already loaded");
            Bukkit.getConsoleSender().sendMessage("Loading addon " + description.getName() + " v" + description.getVersion());
            classLoader = new AddonClassLoader(file, getClass().getClassLoader());
            // Passing true runs the main class's static initializers now, inside the try, so
            // errors there are caught like any other load failure.
            Class<?> mainClass = Class.forName(description.getMain(), true, classLoader);
            if (!Addon.class.isAssignableFrom(mainClass))
                throw new IllegalStateException("Main class " + description.getMain() + " does not extend Addon");
            // The gate sees the class before any constructor runs; it refuses by throwing
            // AddonRefusedException.
            if (gate != null) gate.check(file.getName(), mainClass);
            // Needs a no-argument constructor; without one NoSuchMethodException is thrown and
            // logged below.
            Addon addon = mainClass.asSubclass(Addon.class).getDeclaredConstructor().newInstance();
            String required = addon.getRequiredPluginVersion();
            // A compare result above zero is treated as the required version being higher than the
            // running plugin's, which rejects the add-on.
            if (required != null && ProductVersion.compare(required, plugin.getDescription().getVersion()) > 0)
                throw new IllegalStateException("This addon requires " + plugin.getName() + " v" + required + " or higher");
            // Set before initialize and onLoad so the loader already knows its add-on while those
            // calls run.
            classLoader.addon = addon;
            addon.initialize(plugin, file, description, classLoader);
            addon.onLoad();
            // Registration happens only after onLoad returns; an add-on that throws before this is
            // left out of both maps and its loader is closed.
            loadedAddons.put(addon.getClass(), new AddonRegistration(addon, classLoader));
            addonsLookupMap.put(description.getName(), addon);
            return true;
        } catch (AddonRefusedException refused) {
            closeQuietly(classLoader);
            return false;
        } catch (Exception | LinkageError e) {
            closeQuietly(classLoader);
            plugin.getLogger().error("Could not load addon " + file.getName() + ": " + e.getMessage(), e);
            return false;
        }
    }

    private AddonDescription readDescription(File file) throws IOException {
        try (JarFile jar = new JarFile(file)) {
            JarEntry entry = jar.getJarEntry("addon.yml");
            if (entry == null) throw new IOException("No addon.yml found");
            try (InputStreamReader reader = new InputStreamReader(jar.getInputStream(entry), StandardCharsets.UTF_8)) {
                YamlConfiguration yaml = YamlConfiguration.loadConfiguration(reader);
                String name = yaml.getString("name");
                String main = yaml.getString("main");
                String version = yaml.getString("version");
                if (name == null || main == null || version == null)
                    throw new IOException("addon.yml needs name, main and version");
                // Spaces become underscores in the name and are removed from the main class name,
                // so "My Addon" registers as "My_Addon".
                return new AddonDescription(name.replace(" ", "_"), main.replace(" ", ""), version,
                        stringList(yaml.get("depend")), stringList(yaml.get("soft-depend")), yaml.getString("description"),
                        stringList(yaml.get("authors")), yaml.getString("website"));
            }
        }
    }

    /**
     * A YAML list gives one string per element; a scalar such as "depend: Foo" gives ["Foo"], and
     * a missing key gives an empty list.
     */
    private static List<String> stringList(Object value) {
        if (value == null) return Collections.emptyList();
        if (value instanceof List<?> list) {
            List<String> strings = new ArrayList<>();
            for (Object element : list) strings.add(String.valueOf(element));
            return strings;
        }
        return Collections.singletonList(String.valueOf(value));
    }

    /**
     * Enables every registered add-on.
     */
    public void loadAddons() {
        // loadAddon skips add-ons that are already enabled, so calling this twice enables nothing
        // new.
        for (AddonRegistration registration : loadedAddons.values()) loadAddon(registration.getAddon());
    }

    public void disableAddons() {
        // Registrations stay in place, so loadAddons can enable the same add-ons again later.
        for (AddonRegistration registration : loadedAddons.values()) unloadAddon(registration.getAddon());
    }

    /**
     * Disables and forgets every add-on, closing their jars.
     */
    public void unloadAddons() throws IOException {
        // Iterates a copied list because unregisterAddon removes each entry from loadedAddons as
        // it goes.
        for (AddonRegistration registration : new ArrayList<>(loadedAddons.values())) unregisterAddon(registration.getAddon());
    }

    /**
     * Enables the add-on (onEnable) unless it already is; a failure is logged and leaves it
     * disabled.
     */
    @Override
    public void loadAddon(Addon addon) {
        if (addon.isEnabled()) return;
        try {
            Bukkit.getConsoleSender().sendMessage("Enabling addon " + addon.getName() + " v" + addon.getDescription().getVersion());
            addon.onEnable();
            // The flag is set only after onEnable returns, so a failing add-on stays disabled and
            // a later loadAddon tries it again.
            addon.setEnabled(true);
        } catch (Exception | LinkageError e) {
            plugin.getLogger().error("Could not enable addon " + addon.getName(), e);
        }
    }

    /**
     * Disables the add-on (onDisable) if it is enabled.
     */
    @Override
    public void unloadAddon(Addon addon) {
        if (!addon.isEnabled()) return;
        try {
            addon.onDisable();
        } catch (Exception | LinkageError e) {
            plugin.getLogger().error("Could not disable addon " + addon.getName(), e);
        }
        // Runs even when onDisable threw, so an add-on is never left marked enabled after a
        // disable attempt.
        addon.setEnabled(false);
    }

    @Override
    public void unregisterAddon(Addon addon) throws IOException {
        // Disabled first so onDisable still runs while the jar's class loader is open; the loader
        // is closed last.
        unloadAddon(addon);
        AddonRegistration registration = loadedAddons.remove(addon.getClass());
        addonsLookupMap.remove(addon.getName());
        // An add-on missing from loadedAddons has no loader to close, though its name entry is
        // still removed above.
        if (registration != null) registration.getClassLoader().close();
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Addon> T getAddon(Class<T> addonClass) {
        AddonRegistration registration = loadedAddons.get(addonClass);
        return registration == null ? null : (T) registration.getAddon();
    }

    @Override
    public Addon getAddon(String name) {
        return name == null ? null : addonsLookupMap.get(name);
    }

    @Override
    public boolean isAddonEnabled(String name) {
        Addon addon = getAddon(name);
        return addon != null && addon.isEnabled();
    }

    @Override
    public void setGate(AddonGate gate) {
        this.gate = gate;
    }

    @Override
    public ServerPlugin getPlugin() {
        return plugin;
    }

    public Map<Class<? extends Addon>, AddonRegistration> getLoadedAddons() {
        // The live map, not a copy: changes made through it change the registry.
        return loadedAddons;
    }

    public Map<String, Addon> getAddonsLookupMap() {
        return addonsLookupMap;
    }

    private static void closeQuietly(AddonClassLoader classLoader) {
        if (classLoader == null) return;
        try {
            classLoader.close();
        } catch (IOException ignored) {
            // the jar stays open until the loader is collected
        }
    }

    /**
     * The class loader of one add-on jar; it knows the add-on it loaded.
     */
    public static class AddonClassLoader extends URLClassLoader {
        private Addon addon;

        public AddonClassLoader(File file, ClassLoader parent) throws IOException {
            super(new URL[]{file.toURI().toURL()}, parent);
        }

        public Addon getAddon() {
            return addon;
        }
    }

    /**
     * A registered add-on and its class loader.
     */
    public static class AddonRegistration {
        private final Addon addon;
        private final AddonClassLoader classLoader;

        public AddonRegistration(Addon addon, AddonClassLoader classLoader) {
            this.addon = addon;
            this.classLoader = classLoader;
        }

        public Addon getAddon() {
            return addon;
        }

        public AddonClassLoader getClassLoader() {
            return classLoader;
        }
    }
}
