package com.norsavo.phoenixcrates.api.sdk.plugin.addons;

import com.norsavo.phoenixcrates.api.sdk.plugin.Plugin;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * An add-on: a jar in the plugin's "addons" folder whose addon.yml names a main class extending
 * this. The registry hands it its plugin, file and description, then calls onLoad, and onEnable
 * and onDisable as the plugin loads and unloads.
 */
public abstract class Addon {

    private Plugin plugin;
    private File file;
    private AddonDescription description;
    private ClassLoader classLoader;
    private boolean enabled;

    /**
     * Called once the add-on is registered.
     */
    public abstract void onLoad();

    public abstract void onEnable();

    public abstract void onDisable();

    /**
     * The lowest plugin version this add-on runs on, or null for any.
     */
    public String getRequiredPluginVersion() {
        return null;
    }

    /**
     * Called by the registry before onLoad; a second call is refused.
     */
    public final void initialize(Plugin plugin, File file, AddonDescription description, ClassLoader classLoader) {
        if (this.plugin != null) throw new IllegalStateException("Addon already initialized");
        this.plugin = plugin;
        this.file = file;
        this.description = description;
        this.classLoader = classLoader;
    }

    public Plugin getPlugin() {
        return plugin;
    }

    public File getFile() {
        return file;
    }

    public AddonDescription getDescription() {
        return description;
    }

    public String getName() {
        return description == null ? getClass().getSimpleName() : description.getName();
    }

    /**
     * The add-on's own folder, "addons/&lt;name&gt;" in the plugin's data folder (not created here).
     */
    public File getDataFolder() {
        return new File(new File(plugin.getDataFolder(), "addons"), getName());
    }

    /**
     * A file bundled in the add-on's jar, or null when there is none or it can't be read.
     */
    public InputStream getResource(String filename) {
        if (filename == null) throw new IllegalArgumentException("Filename cannot be null");
        ClassLoader loader = classLoader != null ? classLoader : getClass().getClassLoader();
        try {
            URL url = loader.getResource(filename);
            if (url == null) return null;
            URLConnection connection = url.openConnection();
            connection.setUseCaches(false);
            return connection.getInputStream();
        } catch (IOException ex) {
            return null;
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Set by the registry after onEnable and onDisable; it calls neither.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
