/*
 * Adapts Bukkit's yaml configuration to the SDK's ConfigurationProvider, ConfigurationSection and
 * YamlConfiguration interfaces. Each load method returns a ServerYaml that wraps a Bukkit
 * YamlConfiguration. A file is read into a new empty configuration. A stream is decoded as UTF-8
 * and passed to the reader path, which uses Bukkit's loadConfiguration. ServerSection forwards
 * every call to the wrapped Bukkit section and wraps any child section it returns, while
 * ServerYaml adds loading and saving of files.
 */
package com.norsavo.phoenixcrates.sdk.platforms.server.configuration;

import com.norsavo.phoenixcrates.api.sdk.config.ConfigurationProvider;
import com.norsavo.phoenixcrates.api.sdk.config.ConfigurationSection;
import com.norsavo.phoenixcrates.api.sdk.config.YamlConfiguration;
import com.norsavo.phoenixcrates.sdk.platforms.server.ServerPlugin;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Set;

import org.bukkit.configuration.InvalidConfigurationException;

/**
 * Loads yaml through Bukkit's YamlConfiguration.
 */
public class ServerConfigurationProvider implements ConfigurationProvider {

    private final ServerPlugin plugin;

    public ServerConfigurationProvider(ServerPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public YamlConfiguration load(File file) {
        // Unlike the reader path, a missing or unreadable file shows up here as the
        // IllegalStateException thrown by ServerYaml.load.
        ServerYaml yaml = new ServerYaml(new org.bukkit.configuration.file.YamlConfiguration());
        yaml.load(file);
        return yaml;
    }

    @Override
    public YamlConfiguration load(InputStream inputStream) {
        // The stream is read as UTF-8 whatever the platform's default charset is.
        return load(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
    }

    @Override
    public YamlConfiguration load(Reader reader) {
        return new ServerYaml(org.bukkit.configuration.file.YamlConfiguration.loadConfiguration(reader));
    }

    public ServerPlugin getPlugin() {
        return plugin;
    }

    /**
     * A Bukkit configuration section seen through the SDK interface.
     */
    public static class ServerSection implements ConfigurationSection {
        protected final org.bukkit.configuration.ConfigurationSection section;

        public ServerSection(org.bukkit.configuration.ConfigurationSection section) {
            this.section = section;
        }

        @Override
        public ConfigurationSection getSection(String path) {
            org.bukkit.configuration.ConfigurationSection child = section.getConfigurationSection(path);
            // Null when Bukkit finds no section at the path, so callers must check for null before
            // chaining calls.
            return child == null ? null : new ServerSection(child);
        }

        @Override
        public boolean isSection(String key) {
            return section.isConfigurationSection(key);
        }

        @Override
        public void set(String key, Object value) {
            section.set(key, value);
        }

        @Override
        public Object get(String path) {
            return section.get(path);
        }

        @Override
        public boolean isNull(String path) {
            return section.get(path) == null;
        }

        @Override
        public String getString(String path) {
            return section.getString(path);
        }

        @Override
        public Boolean getBoolean(String path) {
            // Bukkit's primitive result is autoboxed, so this never returns null; an absent key
            // reads as false.
            return section.getBoolean(path);
        }

        @Override
        public int getInt(String path) {
            // An absent or non-numeric key yields Bukkit's default of 0 instead of an exception.
            // getDouble below does the same with 0.0.
            return section.getInt(path);
        }

        @Override
        public double getDouble(String path) {
            return section.getDouble(path);
        }

        @Override
        public List<String> getStringList(String path) {
            return section.getStringList(path);
        }

        @Override
        public boolean contains(String path) {
            return section.contains(path);
        }

        @Override
        public Set<String> getKeys(boolean deep) {
            return section.getKeys(deep);
        }
    }

    /**
     * A Bukkit yaml file seen through the SDK interface; load and save failures are rethrown
     * unchecked.
     */
    public static class ServerYaml extends ServerSection implements YamlConfiguration {
        private final org.bukkit.configuration.file.YamlConfiguration yaml;

        public ServerYaml(org.bukkit.configuration.file.YamlConfiguration yaml) {
            super(yaml);
            // Both fields point at the same object: the parent reads through it as a section, and
            // this class uses it to load and save.
            this.yaml = yaml;
        }

        @Override
        public void load(File file) {
            try {
                yaml.load(file);
            } catch (IOException | InvalidConfigurationException e) {
                // The message names the file and the cause is kept, so a yaml syntax error arrives
                // wrapped as an InvalidConfigurationException.
                throw new IllegalStateException("Could not load " + file, e);
            }
        }

        @Override
        public void save(File file) {
            try {
                yaml.save(file);
            } catch (IOException e) {
                throw new IllegalStateException("Could not save " + file, e);
            }
        }
    }
}
