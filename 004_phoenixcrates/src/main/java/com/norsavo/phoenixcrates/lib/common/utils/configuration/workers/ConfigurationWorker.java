/*
 * Binds a Configuration object to a YAML file in the plugin's data folder, with a bundled resource
 * as the template. load reads the file through the reader, injecting its values into the
 * configuration, and then calls onLoad. If the file is missing or outdated, load writes a fresh
 * file from the template, filled by the writer with the configuration's current values. save
 * writes the configuration into the existing file's YAML. The reader and writer both hold this
 * worker, and setSilent switches the logger, writer and reader together.
 */
package com.norsavo.phoenixcrates.lib.common.utils.configuration.workers;

import com.google.common.base.Charsets;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.Configuration;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.adapter.AdaptersFactory;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.handlers.ConfigurationReader;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.handlers.ConfigurationWriter;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.logger.BasicLogger;
import com.norsavo.phoenixcrates.sdk.platforms.server.ServerPlugin;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.configuration.file.YamlConfiguration;

public class ConfigurationWorker extends AdaptersFactory {

    protected final Configuration configuration;
    protected final ServerPlugin plugin;
    protected final String sourceFileName;
    protected final String targetFileName;
    protected final ConfigurationWriter writer;
    protected final ConfigurationReader reader;
    /**
     * Its monitor serializes save calls.
     */
    protected final Set<String> lastSavedPaths = new HashSet<>();
    protected final BasicLogger logger = new BasicLogger();

    protected final String configVersion = "%%__USER_TOKEN__%%";

    /**
     * @param plugin         plugin instance
     * @param configuration  configuration object
     * @param sourceFileName file name relative to resources folder
     * @param targetFileName file name relative to plugin folder
     */
    public ConfigurationWorker(ServerPlugin plugin, Configuration configuration, String sourceFileName, String targetFileName) {
        this.plugin = plugin;
        this.configuration = configuration;
        this.sourceFileName = sourceFileName;
        this.targetFileName = targetFileName;
        // The writer and reader are created last because they receive this worker.
        writer = new ConfigurationWriter(configuration, this);
        reader = new ConfigurationReader(this);
    }

    public ConfigurationWorker(ServerPlugin plugin, Configuration configuration, String fileName) {
        this.plugin = plugin;
        this.configuration = configuration;
        this.sourceFileName = fileName;
        // The single-name form uses the same name for the bundled resource and for the file in the
        // data folder.
        this.targetFileName = fileName;
        writer = new ConfigurationWriter(configuration, this);
        reader = new ConfigurationReader(this);
    }

    public void setSilent(boolean state) {
        this.logger.setSilent(state);
        this.writer.setSilent(state);
        this.reader.setSilent(state);
    }

    public void save() {
        // Locking on lastSavedPaths keeps concurrent save calls from writing the file at the same
        // time.
        synchronized (lastSavedPaths) {
            try {
                File file = getConfigurationFile();

                if (!file.getParentFile().exists()) {
                    file.getParentFile().mkdirs();
                }
                // Loading the existing file first keeps keys the writer does not touch. Bukkit's
                // loadConfiguration gives an empty YAML when the file is missing.
                YamlConfiguration yaml = YamlConfiguration.loadConfiguration(file);
                writer.writeConfiguration(yaml);
                yaml.save(file);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Deprecated
    public void validate() throws Exception {
        load();
    }

    public void load() throws Exception {
        // onLoad runs only after the file has been read and any missing or outdated file has been
        // rewritten.
        loadConfigurationFromFile();
        configuration.onLoad();
    }

    private void loadConfigurationFromFile() throws Exception {
        // The reset keeps warnings from a previous load from carrying over.
        logger.reset();
        // sourceFileName may be null; then there is no template, and a new file is written from an
        // empty YAML.
        try (InputStream fileStream = this.sourceFileName == null ? null : plugin.getResource(sourceFileName)) {

            if (this.sourceFileName != null && fileStream == null) {
                logger.warningAndFlush("No resource with the name \"" + sourceFileName + "\" founded.");
            }

            File file = getConfigurationFile();

            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }

            boolean fileExists = file.exists();
            if (fileExists) {
                logger.infoAndFlush("Loading file \"" + targetFileName + "\".");

                YamlConfiguration targetYaml = new YamlConfiguration();
                targetYaml.load(file);
                boolean outdated;
                // A file is outdated when a trial read produces warnings (see isOutdated). The old
                // file is renamed to ".backup", but its parsed values are still injected below, so
                // the rewritten file keeps the user's settings.
                if (outdated = isOutdated(targetYaml)) {
                    logger.infoAndFlush("File \"" + targetFileName + "\" need to be updated. Creating a backup named \"" + targetFileName + ".backup\".");
                    file.renameTo(new File(this.plugin.getDataFolder(), targetFileName + ".backup"));
                    logger.infoAndFlush(ChatColor.AQUA + "Migrating old configurations...");
                } else {
                    logger.infoAndFlush("File \"" + targetFileName + "\" is up to date. Importing configurations.");
                }

                reader.injectYamlSection(targetYaml, configuration);

                // An up-to-date file is left untouched. This return also skips the final
                // logger.reset.
                if (!outdated)
                    return;
            } else {
                logger.infoAndFlush("File \"" + targetFileName + "\" not found. Creating file...");
            }

            // The template keeps the resource's layout. The writer then overwrites its values with
            // the configuration's, which for an outdated file were just imported.
            YamlConfiguration templateYaml = fileStream == null ? new YamlConfiguration() : YamlConfiguration.loadConfiguration(new InputStreamReader(fileStream, Charsets.UTF_8));

            writer.writeConfiguration(templateYaml);

            if (fileExists) {
                logger.infoAndFlush("File \"" + targetFileName + "\" updated!");
            }

            templateYaml.save(file);
        }
        logger.reset();
    }

    public Map<String, Object> computeYamlPaths() {
        return writer.computeYamlPaths();
    }

    /**
     * Reads into a clone using a separate, silent reader, so the trial read leaves the live
     * configuration and the main reader's logger untouched. Any flushed warning marks the file
     * outdated, and an exception counts as up to date.
     */
    private boolean isOutdated(YamlConfiguration yaml) {
        try {
            ConfigurationReader reader = new ConfigurationReader(this);
            reader.setSilent(true);
            Configuration cloned = this.configuration.clone();
            reader.injectYamlSection(yaml, cloned);
            int flushedWarnings = reader.getLogger().countFlushed();
            return flushedWarnings > 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public File getConfigurationFile() {
        return new File(plugin.getDataFolder(), targetFileName);
    }

    public Configuration getConfiguration() {
        return configuration;
    }

    public ServerPlugin getPlugin() {
        return plugin;
    }

    public String getSourceFileName() {
        return sourceFileName;
    }

    public String getTargetFileName() {
        return targetFileName;
    }

    public ConfigurationWriter getWriter() {
        return writer;
    }

    public ConfigurationReader getReader() {
        return reader;
    }

    public Set<String> getLastSavedPaths() {
        return lastSavedPaths;
    }

    public BasicLogger getLogger() {
        return logger;
    }

    public String getConfigVersion() {
        return configVersion;
    }
}
