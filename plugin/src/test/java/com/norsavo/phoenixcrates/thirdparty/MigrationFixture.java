package com.norsavo.phoenixcrates.thirdparty;

import com.norsavo.phoenixcrates.BukkitPlatform;
import com.norsavo.phoenixcrates.PhoenixCrates;
import com.norsavo.phoenixcrates.managers.crates.CrateType;
import com.norsavo.phoenixcrates.managers.keys.Key;
import com.norsavo.phoenixcrates.lib.common.utils.Utilities;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Comparator;
import java.util.ServiceLoader;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.SimplePluginManager;
import org.bukkit.plugin.java.JavaPlugin;

import standin.server.StandInServer;

/**
 * The plug-in started on a stand-in server for the migration (and API) tests: the Lite edition, started in
 * full as its enable does (without the update and server-link services), so migrations write into
 * the real crate, key and player stores. The other crate plug-ins' folders are filled from
 * {@code migrations/<sample>} test resources.
 */
public final class MigrationFixture {

    public static StandInServer server;
    static PhoenixCrates plugin;
    static File plugins;

    private MigrationFixture() {
    }

    public static synchronized PhoenixCrates start() throws Exception {
        if (plugin != null) {
            return plugin;
        }
        if (Bukkit.getServer() instanceof StandInServer running) {
            server = running;
        } else {
            // as the console does: the running version's module may supply the server
            server = ServiceLoader.load(StandInServer.class).findFirst().orElseGet(StandInServer::new);
            server.start(Files.createTempDirectory("migrations").toFile());
        }
        plugins = new File(server.getWorldContainer(), "plugins");
        // bStats reads this file; off, it sends nothing to its server.
        File bStats = new File(plugins, "bStats/config.yml");
        bStats.getParentFile().mkdirs();
        Files.writeString(bStats.toPath(), "enabled: false\nserverUuid: 00000000-0000-0000-0000-000000000000\n");

        BukkitPlatform platform = JavaPlugin.create(BukkitPlatform.class, new JavaPlugin.Init(server,
                new PluginDescriptionFile("PhoenixCratesLite", "1.0.0", BukkitPlatform.class.getName()),
                new File(plugins, "PhoenixCratesLite"), null, MigrationFixture.class.getClassLoader()));
        Field enabled = JavaPlugin.class.getDeclaredField("enabled");
        enabled.setAccessible(true);
        enabled.set(platform, true);

        plugin = platform.getPlugin();
        Utilities.enable(plugin);
        platform.getConfigurationWorker().validate();
        platform.getConfigurationWorker().open();
        plugin.startFull();
        return plugin;
    }

    /** Unregisters every crate type and key (the examples of a first start included), so each test has the Lite room. */
    static void clear() {
        for (CrateType type : plugin.getCratesManager().getRegisteredTypes()) {
            plugin.getCratesManager().unregisterCrateType(type, true);
        }
        for (Key key : plugin.getKeysManager().getRegisteredKeys()) {
            plugin.getKeysManager().unregisterCrateKey(key, true);
        }
    }

    /** Replaces {@code plugins/<folder>} with a copy of the test resource folder {@code migrations/<sample>}. */
    static File sample(String sample, String folder) throws IOException, URISyntaxException {
        Path source = Paths.get(MigrationFixture.class.getClassLoader().getResource("migrations/" + sample).toURI());
        Path target = new File(plugins, folder).toPath();
        if (Files.exists(target)) {
            try (Stream<Path> old = Files.walk(target)) {
                old.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
            }
        }
        try (Stream<Path> files = Files.walk(source)) {
            for (Path path : (Iterable<Path>) files::iterator) {
                Path copy = target.resolve(source.relativize(path).toString());
                if (Files.isDirectory(path)) {
                    Files.createDirectories(copy);
                } else {
                    Files.copy(path, copy, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
        return target.toFile();
    }

    /** Runs every statement of an .sql file into the SQLite database file beside it. */
    static void sqlite(File sql, File database) throws Exception {
        try (Connection connection = DriverManager.getConnection("jdbc:sqlite:" + database.getAbsolutePath());
             Statement statement = connection.createStatement()) {
            for (String query : Files.readString(sql.toPath()).split(";")) {
                if (!query.isBlank()) {
                    statement.execute(query);
                }
            }
        }
    }

    /** Loads and enables a stand-in crate plug-in, which reads its data folder on enable. */
    static Plugin standIn(String name) throws Exception {
        SimplePluginManager manager = (SimplePluginManager) server.getPluginManager();
        Plugin loaded = manager.getPlugin(name);
        if (loaded == null) {
            loaded = manager.loadClassPathPlugin(name);
            manager.enablePlugin(loaded);
        }
        return loaded;
    }

    /** Runs server ticks until the condition holds; fails after 20 seconds. */
    public static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20_000L;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out waiting");
            }
            server.getScheduler().tick();
            server.getScheduler().awaitAsync(50L);
        }
    }
}
