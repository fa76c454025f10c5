/*
 * Snapshot of the plugin's plugin.yml metadata, read once from Bukkit's PluginDescriptionFile in
 * the constructor and exposed through the PluginDescription getters.
 */
package com.norsavo.phoenixcrates.sdk.platforms.server.components;

import com.norsavo.phoenixcrates.api.sdk.plugin.PluginDescription;
import com.norsavo.phoenixcrates.sdk.platforms.server.ServerPlugin;

import java.util.List;

import org.bukkit.plugin.PluginDescriptionFile;

public class ServerPluginDescription implements PluginDescription {

    /**
     * Each field mirrors one entry of the description file; description and website may be null
     * when the file omits them.
     */
    private final String name;
    private final String mainClass;
    private final List<String> depend;
    private final List<String> softDepend;
    private final List<String> loadBefore;
    private final String version;
    private final String description;
    private final List<String> authors;
    private final String website;

    /**
     * Requires plugin.getOriginal() to return the loaded Bukkit plugin; values are read here once
     * and never refreshed.
     */
    public ServerPluginDescription(ServerPlugin plugin) {
        PluginDescriptionFile pluginDescriptionFile = plugin.getOriginal().getDescription();
        this.name = pluginDescriptionFile.getName();
        this.mainClass = pluginDescriptionFile.getMain();
        // depend, softDepend and loadBefore keep the lists exactly as returned, with no copy made
        // here.
        this.depend = pluginDescriptionFile.getDepend();
        this.softDepend = pluginDescriptionFile.getSoftDepend();
        this.loadBefore = pluginDescriptionFile.getLoadBefore();
        this.version = pluginDescriptionFile.getVersion();
        this.description = pluginDescriptionFile.getDescription();
        this.authors = pluginDescriptionFile.getAuthors();
        this.website = pluginDescriptionFile.getWebsite();
    }

    @Override
    public String getName() {
        return name;
    }

    /**
     * Fully qualified name of the main class, from the description file's main entry.
     */
    public String getMainClass() {
        return mainClass;
    }

    @Override
    public List<String> getDepend() {
        return depend;
    }

    @Override
    public List<String> getSoftDepend() {
        return softDepend;
    }

    @Override
    public List<String> getLoadBefore() {
        return loadBefore;
    }

    @Override
    public String getVersion() {
        return version;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public List<String> getAuthors() {
        return authors;
    }

    @Override
    public String getWebsite() {
        return website;
    }

}
