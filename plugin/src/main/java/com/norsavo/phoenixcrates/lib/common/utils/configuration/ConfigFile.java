package com.norsavo.phoenixcrates.lib.common.utils.configuration;

import com.norsavo.phoenixcrates.api.sdk.plugin.Plugin;

import java.io.File;

import org.bukkit.configuration.file.YamlConfiguration;

/**
 * A yaml file of the plugin's data folder read as it is, for looking at single values.
 */
public class ConfigFile {

    private final File file;
    private final YamlConfiguration yaml;

    public ConfigFile(Plugin plugin, String path) {
        this.file = new File(plugin.getDataFolder(), path);
        this.yaml = YamlConfiguration.loadConfiguration(file);
    }

    public Object get(String path) {
        return yaml.get(path);
    }

    public File getFile() {
        return file;
    }

    public YamlConfiguration getYaml() {
        return yaml;
    }
}
