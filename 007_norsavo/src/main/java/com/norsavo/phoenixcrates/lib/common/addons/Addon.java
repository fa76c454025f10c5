package com.norsavo.phoenixcrates.lib.common.addons;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.apache.commons.lang.Validate;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Represents a addon
 */
@SuppressWarnings({"unused", "RedundantSuppression"})
public abstract class Addon {

    /**
     * AddonsManager that contains this addon
     */
    private AddonsManager addonsManager;
    /**
     * Represents JavaPlugin that are invoking this addon
     */
    private JavaPlugin plugin;
    /**
     * File that the plugin loaded from
     */
    private File file;
    /**
     * Plugin description file that contains meta-data for this plugin.
     */
    private AddonDescriptionFile description;
    /**
     * The class loader that loaded this addon
     */
    private ClassLoader classLoader;
    /**
     * Internal status flag for this addon state.
     * this value can be checked using {@link #isEnabled}
     */
    private boolean enabled;

    /**
     * Method that are called when the addon are loaded into the {@link  AddonsManager}.
     */
    public abstract void onLoad();

    /**
     * Method that are called when the addon are enabled.
     */
    public abstract void onEnable();

    /**
     * Method that are called when the addon are disabled.
     */
    public abstract void onDisable();

    /**
     * Get the required JavaPlugin(where the addon is attached) version!
     *
     * @return Required JavaPlugin version
     */
    public abstract String getRequiredPluginVersion();

    // AddonsManager.loadAddon calls this before onLoad, so these fields stay null until then. The
    // class loader is not set here; setClassLoader supplies it.
    @SuppressWarnings("DuplicatedCode")
    protected void initialize(
            AddonsManager addonsManager,
            JavaPlugin plugin,
            File file,
            AddonDescriptionFile description
    ) {
        this.addonsManager = addonsManager;
        this.plugin = plugin;
        this.file = file;
        this.description = description;
    }

    /**
     * Get the data folder that are contained inside the JavaPlugin data folder of this Addon
     *
     * @return Data folder directory
     */
    public File getDataFolder() {
        // Both checks throw IllegalArgumentException if this runs before initialize.
        Validate.notNull(plugin);
        Validate.notNull(description);
        // This is the same shared addons folder that AddonsManager.loadAddons scans for jars.
        File dataFolder = new File(plugin.getDataFolder(), "addons");
        if (!dataFolder.exists()) {
            //noinspection ResultOfMethodCallIgnored
            dataFolder.mkdirs();
        }
        // Only the shared folder is created. This addon's own folder is returned as a path and may
        // not exist yet.
        return new File(dataFolder, description.getName());
    }

    public String getName() {
        Validate.notNull(description);
        return description.getName();
    }

    /**
     * Provides a {@link  InputStream} for reading the file contained in the
     * Addon jar
     *
     * @param filename File name to look up
     * @return The {@link  InputStream} for reading the file contained in the
     * Addon jar or null if the file was not found.
     * @throws IllegalArgumentException Thrown when the {@link  String} filename is null.
     */
    @SuppressWarnings("DuplicatedCode")
    public InputStream getResource(String filename) {
        // Checked explicitly so a null name gets its own message instead of failing inside the
        // class loader.
        if (filename == null) {
            throw new IllegalArgumentException("Filename cannot be null");
        }
        Validate.notNull(getClassLoader());
        try {
            URL url = getClassLoader().getResource(filename);

            if (url == null) {
                return null;
            }

            // Caching is turned off so a cached jar connection cannot keep the jar open or serve
            // old content after the addon is reloaded.
            URLConnection connection = url.openConnection();
            connection.setUseCaches(false);
            return connection.getInputStream();
        } catch (IOException ex) {
            // A read error is reported as null, the same as a missing file.
            return null;
        }
    }

    /**
     * Get the {@link  AddonsManager} instance of this Addon
     *
     * @return {@link  AddonsManager} Instance
     */
    public AddonsManager getAddonsManager() {
        return addonsManager;
    }

    /**
     * Get the {@link  JavaPlugin} instance of the JavaPlugin that contains this addon
     *
     * @return {@link  JavaPlugin} Instance
     */
    public JavaPlugin getPlugin() {
        return plugin;
    }

    /**
     * Returns the jar file the Addon was loaded from.
     *
     * @return Addon jar file
     */
    public File getFile() {
        return file;
    }

    /**
     * Returns the Addon name, Version and similar information.
     *
     * @return The {@link  AddonDescriptionFile} for this Addon
     * @see AddonDescriptionFile
     */
    public AddonDescriptionFile getDescription() {
        return description;
    }

    /**
     * Return if this addon are enabled
     *
     * @return {@code true} or {@code false} if this addon are enabled or not
     */
    public boolean isEnabled() {
        return enabled;
    }

    // Must be set before getResource is used, or the Validate call there throws.
    protected void setClassLoader(ClassLoader classLoader) {
        this.classLoader = classLoader;
    }

    protected ClassLoader getClassLoader() {
        return classLoader;
    }

    // Public so AddonsManager can change it after onEnable and onDisable. Setting it does not call
    // either hook.
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

}
