// Stand-in for the SpecializedCrates API: a configuration file of the plug-in, here only its loaded data.
package me.PM2.customcrates.interfaces.files;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.Plugin;

public class FileHandler {

    private final Plugin plugin;
    private final String name;
    private FileConfiguration data;

    /** The two flags (create when missing, copy the default) only matter when the handler reads a file itself. */
    public FileHandler(Plugin plugin, String name, boolean newFile, boolean loadDefault) {
        this.plugin = plugin;
        this.name = name;
    }

    public Plugin getPlugin() {
        return plugin;
    }

    public String getName() {
        return name;
    }

    public FileConfiguration get() {
        return data;
    }

    public void setData(FileConfiguration data) {
        this.data = data;
    }
}
