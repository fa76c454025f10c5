/*
 * Keeps one lazily started server for the whole JVM and builds plug-ins on it for tests. Each call
 * writes the given resources into a fresh folder that is read through its own class loader, and
 * gives the plug-in a fresh data folder. It then enables a bare host plug-in and wraps it in an
 * SDK plug-in whose lifecycle hooks do nothing.
 */
package com.norsavo.phoenixcrates.testsupport;

import com.norsavo.phoenixcrates.api.sdk.config.DatabaseConfiguration;
import com.norsavo.phoenixcrates.api.sdk.config.PluginConfiguration;
import com.norsavo.phoenixcrates.sdk.platforms.server.ServerPlugin;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.ServiceLoader;

import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;

import standin.server.StandInServer;

/**
 * One stand-in server per test JVM, and SDK plug-ins on it with their own data folder and bundled
 * resources.
 */
public final class TestServer {

    private static StandInServer server;
    private static File root;

    private TestServer() {
    }

    public static synchronized StandInServer get() {
        // Synchronized lazy start, so every test class shares one server and one temporary root.
        if (server == null) {
            try {
                root = Files.createTempDirectory("framework-tests").toFile();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            // A StandInServer subclass found through ServiceLoader takes precedence; the base
            // class is the fallback.
            server = ServiceLoader.load(StandInServer.class).findFirst().orElseGet(StandInServer::new);
            server.start(root);
        }
        return server;
    }

    /**
     * A plug-in named after the test whose jar holds the given resources (path to text).
     */
    public static Plugin plugin(String name, Map<String, String> resources) throws Exception {
        get();
        // Each call makes new randomly suffixed folders, so two plug-ins with the same name do not
        // share files.
        Path jar = Files.createTempDirectory(root.toPath(), name + "-resources");
        for (Map.Entry<String, String> resource : resources.entrySet()) {
            Path file = jar.resolve(resource.getKey());
            // Keys are relative paths such as "config.yml" or "lang/en.yml"; parent folders are
            // made before writing.
            Files.createDirectories(file.getParent());
            Files.writeString(file, resource.getValue(), StandardCharsets.UTF_8);
        }
        File dataFolder = Files.createTempDirectory(root.toPath(), name).toFile();
        // A null parent keeps the test classpath out, so resource lookups see only the files
        // written above.
        ClassLoader loader = new URLClassLoader(new URL[]{jar.toUri().toURL()}, null);
        HostPlugin host = JavaPlugin.create(HostPlugin.class, new JavaPlugin.Init(server,
                new PluginDescriptionFile(name, "1.0.0", HostPlugin.class.getName()), dataFolder, null, loader));
        host.setEnabled(true);
        return new Plugin(host);
    }

    /**
     * Empty concrete subclass so JavaPlugin.create has a class to instantiate.
     */
    public static class HostPlugin extends JavaPlugin {
    }

    /**
     * An SDK plug-in without features: SQLite database settings, nothing done on its lifecycle.
     */
    public static class Plugin extends ServerPlugin {

        public Plugin(JavaPlugin plugin) throws Exception {
            super(plugin);
        }

        @Override
        public void onInit() {
        }

        @Override
        public void onLoad() {
        }

        @Override
        public void onUnload() {
        }

        @Override
        public void onReload() {
        }

        @Override
        public boolean isDebugEnabled() {
            return false;
        }

        @Override
        public com.norsavo.phoenixcrates.api.sdk.Platform getPlatform() {
            return null;
        }

        @Override
        public PluginConfiguration getConfiguration() {
            // A new configuration on each call: SQLite database settings and an internal pool of
            // 2.
            return new PluginConfiguration() {
                @Override
                public DatabaseConfiguration getDatabase() {
                    return DatabaseConfiguration.sqlite();
                }

                @Override
                public int getInternalPoolSize() {
                    return 2;
                }
            };
        }
    }
}
