// Stand-in for the Bukkit API: the base class of a plug-in's main class (data folder, config, resources, commands).
package org.bukkit.plugin.java;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginLogger;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class JavaPlugin implements Plugin {
    /** What the loader hands the next plug-in instance (the loader sets it just before calling the constructor). */
    public static final class Init {
        final Server server;
        final PluginDescriptionFile description;
        final File dataFolder;
        final File file;
        final ClassLoader classLoader;

        public Init(Server server, PluginDescriptionFile description, File dataFolder, File file, ClassLoader classLoader) {
            this.server = server;
            this.description = description;
            this.dataFolder = dataFolder;
            this.file = file;
            this.classLoader = classLoader;
        }
    }

    private static final ThreadLocal<Init> PENDING = new ThreadLocal<>();

    private final Server server;
    private final PluginDescriptionFile description;
    private final File dataFolder;
    private final File file;
    private final ClassLoader classLoader;
    private final File configFile;
    private final Logger logger;
    private boolean enabled = false;
    private FileConfiguration newConfig = null;

    /**
     * Bukkit's constructor requires the class to be loaded by a plug-in class loader and gets its
     * setup from that loader. This stub instead takes it from the thread-local that create sets,
     * so it throws when called outside create on that thread.
     */
    public JavaPlugin() {
        Init init = PENDING.get();
        if (init == null) throw new IllegalStateException("JavaPlugin requires the server's plug-in loader");
        PENDING.remove();
        this.server = init.server;
        this.description = init.description;
        this.dataFolder = init.dataFolder;
        this.file = init.file;
        this.classLoader = init.classLoader;
        this.configFile = new File(dataFolder, "config.yml");
        this.logger = new PluginLogger(this);
    }

    /** Creates the plug-in's main class with the given setup (used by the server's loader). */
    public static <T extends JavaPlugin> T create(Class<T> mainClass, Init init) throws ReflectiveOperationException {
        PENDING.set(init);
        try {
            return mainClass.getDeclaredConstructor().newInstance();
        } finally {
            PENDING.remove();
        }
    }

    @Override
    public final File getDataFolder() {
        return dataFolder;
    }

    @Override
    public final Server getServer() {
        return server;
    }

    @Override
    public final boolean isEnabled() {
        return enabled;
    }

    protected File getFile() {
        return file;
    }

    @Override
    public final PluginDescriptionFile getDescription() {
        return description;
    }

    @Override
    public FileConfiguration getConfig() {
        if (newConfig == null) reloadConfig();
        return newConfig;
    }

    protected final Reader getTextResource(String file) {
        InputStream in = getResource(file);
        return in == null ? null : new InputStreamReader(in, StandardCharsets.UTF_8);
    }

    /** Reads config.yml from the data folder, with the jar's config.yml as defaults. */
    @Override
    public void reloadConfig() {
        newConfig = YamlConfiguration.loadConfiguration(configFile);
        InputStream defConfigStream = getResource("config.yml");
        if (defConfigStream != null) {
            newConfig.setDefaults(YamlConfiguration.loadConfiguration(new InputStreamReader(defConfigStream, StandardCharsets.UTF_8)));
        }
    }

    @Override
    public void saveConfig() {
        try {
            getConfig().save(configFile);
        } catch (IOException ex) {
            logger.log(Level.SEVERE, "Could not save config to " + configFile, ex);
        }
    }

    @Override
    public void saveDefaultConfig() {
        if (!configFile.exists()) saveResource("config.yml", false);
    }

    /** Copies a resource of the plug-in into its data folder. */
    @Override
    public void saveResource(String resourcePath, boolean replace) {
        if (resourcePath == null || resourcePath.isEmpty()) throw new IllegalArgumentException("ResourcePath cannot be null or empty");
        resourcePath = resourcePath.replace('\\', '/');
        InputStream in = getResource(resourcePath);
        if (in == null) throw new IllegalArgumentException("The embedded resource '" + resourcePath + "' cannot be found in " + file);
        File outFile = new File(dataFolder, resourcePath);
        File outDir = outFile.getParentFile();
        if (!outDir.exists()) outDir.mkdirs();
        try (InputStream input = in) {
            if (!outFile.exists() || replace) {
                try (OutputStream out = Files.newOutputStream(outFile.toPath())) {
                    input.transferTo(out);
                }
            } else {
                logger.log(Level.WARNING, "Could not save " + outFile.getName() + " to " + outFile + " because " + outFile.getName() + " already exists.");
            }
        } catch (IOException ex) {
            logger.log(Level.SEVERE, "Could not save " + outFile.getName() + " to " + outFile, ex);
        }
    }

    /** A resource of the plug-in (its own jar first), or null. */
    @Override
    public InputStream getResource(String filename) {
        if (filename == null) throw new IllegalArgumentException("Filename cannot be null");
        try {
            URL url = classLoader instanceof java.net.URLClassLoader ? ((java.net.URLClassLoader) classLoader).findResource(filename) : null;
            // Bukkit's plug-in class loader looks for resources only in the plug-in's own jar.
            // This stub falls back to the whole class-loader chain, so a jar without the file may
            // get one from another jar or from the server's class path.
            if (url == null) url = classLoader.getResource(filename);
            if (url == null) return null;
            URLConnection connection = url.openConnection();
            connection.setUseCaches(false);
            return connection.getInputStream();
        } catch (IOException ex) {
            return null;
        }
    }

    protected final ClassLoader getClassLoader() {
        return classLoader;
    }

    /** Called by the plugin manager. */
    public final void setEnabled(boolean enabled) {
        if (this.enabled != enabled) {
            this.enabled = enabled;
            if (enabled) onEnable();
            else onDisable();
        }
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        return false;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        return null;
    }

    /** The command of this plug-in declared in plugin.yml under that name or alias, or null. */
    public PluginCommand getCommand(String name) {
        String alias = name.toLowerCase(java.util.Locale.ENGLISH);
        PluginCommand command = server.getPluginCommand(alias);
        if (command == null || command.getPlugin() != this) {
            command = server.getPluginCommand(description.getName().toLowerCase(java.util.Locale.ENGLISH) + ":" + alias);
        }
        return command != null && command.getPlugin() == this ? command : null;
    }

    @Override
    public void onLoad() {
    }

    @Override
    public void onDisable() {
    }

    @Override
    public void onEnable() {
    }

    @Override
    public final Logger getLogger() {
        return logger;
    }

    @Override
    public final String getName() {
        return description.getName();
    }

    @Override
    public String toString() {
        return description.getFullName();
    }

    /** The loaded plug-in whose main class is the given class. */
    public static <T extends JavaPlugin> T getPlugin(Class<T> clazz) {
        for (Plugin plugin : org.bukkit.Bukkit.getPluginManager().getPlugins()) {
            if (plugin.getClass() == clazz) return clazz.cast(plugin);
        }
        throw new IllegalStateException("No plugin with main class " + clazz.getName() + " is loaded");
    }

    /** The loaded plug-in whose class loader loaded the given class. */
    public static JavaPlugin getProvidingPlugin(Class<?> clazz) {
        for (Plugin plugin : org.bukkit.Bukkit.getPluginManager().getPlugins()) {
            if (plugin instanceof JavaPlugin && ((JavaPlugin) plugin).classLoader == clazz.getClassLoader()
                    && plugin.getClass().getClassLoader() == clazz.getClassLoader()) {
                return (JavaPlugin) plugin;
            }
        }
        throw new IllegalArgumentException(clazz + " is not provided by a loaded plugin");
    }
}
