/*
 * Binds one Configuration object to a YAML file in the plugin's data folder, reading through a
 * ConfigurationReader and writing through a ConfigurationWriter. load injects the values of an
 * existing target file. When that file is missing or judged outdated, load writes a new one from
 * the bundled sourceFileName resource used as a template, then calls the configuration's onLoad.
 * save merges the current values into whatever the file already holds and writes it back. A file
 * counts as outdated when a silent trial read into a clone of the configuration flushes warnings.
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
     * save locks on this set, so concurrent saves through the same worker run one at a time.
     */
    protected final Set<String> lastSavedPaths = new HashSet<>();
    protected final BasicLogger logger = new BasicLogger();
    protected final String configVersion = "1687871366000977";


    public ConfigurationWorker(ServerPlugin plugin, Configuration configuration, String sourceFileName, String targetFileName) {
        this.plugin = plugin;
        this.configuration = configuration;
        this.sourceFileName = sourceFileName;
        this.targetFileName = targetFileName;
        this.writer = new ConfigurationWriter(configuration, this);
        this.reader = new ConfigurationReader(this);
    }

    public ConfigurationWorker(ServerPlugin plugin, Configuration configuration, String fileName) {
        this.plugin = plugin;
        this.configuration = configuration;
        this.sourceFileName = fileName;
        this.targetFileName = fileName;
        this.writer = new ConfigurationWriter(configuration, this);
        this.reader = new ConfigurationReader(this);
    }

    /**
     * Passes the same flag to the logger, the writer and the reader, so all three share one
     * setting.
     */
    public void setSilent(boolean state) {
        logger.setSilent(state);
        writer.setSilent(state);
        reader.setSilent(state);
    }

    public void save() {
        synchronized (lastSavedPaths) {
            try {
                File file = getConfigurationFile();
                // Creates any missing parent folders before the file is read and written.
                if (!file.getParentFile().exists()) file.getParentFile().mkdirs();
                // Loads the existing file first, so keys the writer does not touch survive the
                // write back; a missing file loads as an empty configuration.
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
        // Behaves exactly like load.
        load();
    }

    public void load() throws Exception {
        loadConfigurationFromFile();
        configuration.onLoad();
    }

    private void loadConfigurationFromFile() throws Exception {
        logger.reset();
        // Without a sourceFileName there is no template stream. A name with no bundled resource
        // only logs a warning, and the code continues with an empty template.
        try (InputStream fileStream = sourceFileName == null ? null : plugin.getResource(sourceFileName)) {
            if (sourceFileName != null && fileStream == null) {
                logger.warningAndFlush("No resource with the name \"" + sourceFileName + "\" founded.");
            }

            File file = getConfigurationFile();
            if (!file.getParentFile().exists()) file.getParentFile().mkdirs();

            boolean fileExists = file.exists();
            if (fileExists) {
                logger.infoAndFlush("Loading file \"" + targetFileName + "\".");
                YamlConfiguration targetYaml = new YamlConfiguration();
                targetYaml.load(file);

                boolean outdated = isOutdated(targetYaml);
                if (!outdated) {
                    logger.infoAndFlush("File \"" + targetFileName + "\" is up to date. Importing configurations.");
                } else {
                    logger.infoAndFlush("File \"" + targetFileName + "\" need to be updated. Creating a backup named \"" + targetFileName + ".backup\".");
                    // Moves the existing file aside as <name>.backup so the template can be
                    // written in its place.
                    file.renameTo(new File(plugin.getDataFolder(), targetFileName + ".backup"));
                    logger.infoAndFlush(ChatColor.AQUA + "Migrating old configurations...");
                }
                // Values come from the YAML already loaded in memory, so they are kept even though
                // the file has just been moved to the backup.
                reader.injectYamlSection(targetYaml, this.configuration);
                // An up-to-date file is left as it is; only a new or an outdated file goes on to
                // be written from the template.
                if (!outdated) return;
            } else {
                logger.infoAndFlush("File \"" + targetFileName + "\" not found. Creating file.");
            }

            // The current configuration values are written over the template; for an outdated file
            // these are the values just migrated.
            YamlConfiguration templateYaml = fileStream == null ? new YamlConfiguration() : YamlConfiguration.loadConfiguration(new InputStreamReader(fileStream, Charsets.UTF_8));
            writer.writeConfiguration(templateYaml);
            logger.infoAndFlush("File \"" + targetFileName + "\" " + (fileExists ? "updated" : "created") + "!");
            templateYaml.save(file);
        }
        logger.reset();
    }

    public Map<String, Object> computeYamlPaths() {
        return writer.computeYamlPaths();
    }

    private boolean isOutdated(YamlConfiguration yaml) {
        try {
            // Uses a fresh silent reader and a clone, so the check does not touch the real
            // configuration or the main reader's log. Any flushed warning marks the file outdated,
            // and an exception counts as up to date.
            ConfigurationReader reader = new ConfigurationReader(this);
            reader.setSilent(true);
            Configuration cloned = configuration.clone();
            reader.injectYamlSection(yaml, cloned);
            int flushedWarnings = reader.getLogger().countFlushed();
            return flushedWarnings > 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public File getConfigurationFile() {
        // The target name, not the source name, decides where the file lives.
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
