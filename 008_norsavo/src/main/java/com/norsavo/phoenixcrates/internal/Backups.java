package com.norsavo.phoenixcrates.internal;

import com.norsavo.phoenixcrates.Crates;
import com.norsavo.phoenixcrates.PhoenixCrates;
import com.norsavo.phoenixcrates.api.sdk.config.DatabaseConfiguration;
import com.norsavo.phoenixcrates.lib.common.services.services.database.DatabaseProvider;
import com.norsavo.phoenixcrates.lib.common.services.services.database.DatabaseType;
import com.norsavo.phoenixcrates.lib.common.utils.Utilities;
import com.norsavo.phoenixcrates.limbo.Edition;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileVisitResult;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.sql.Connection;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.RequiredArgsConstructor;

/**
 * Zip backups of the whole {@code plugins/PhoenixCrates/} folder.
 *
 * <p>A SQLite database is backed up as a {@code VACUUM INTO} copy taken through a LIVE
 * connection of PhoenixCrates' own data source, which gives a complete file without closing the
 * pool. If that path fails, the raw files are copied instead.
 */
public final class Backups {

    /** The backup folder, inside the PhoenixCrates data folder. */
    public static final String FOLDER = "backups";

    /** Remembers which version last ran. */
    private static final String VERSION_FILE = ".last-version";

    /** Top-level folders left out of backups. Folder names are compared lowercase. */
    private static final Set<String> SKIPPED_FOLDERS = new HashSet<>(Arrays.asList("backups", "debug_output", "logs"));

    /**
     * A single static lock, so the free-name check, the write and the prune of one backup never
     * overlap with another's.
     */
    private static final Object LOCK = new Object();

    /** Selects the files this plugin wrote itself, so pruning can never touch another plugin's backups. */
    private static final Pattern OWN_BACKUP =
            Pattern.compile("^\\d{4}-\\d{2}-\\d{2}_\\d{2}-\\d{2}-\\d{2}.*\\.zip$");

    private Backups() {
    }

    /**
     * Writes a backup of the data folder on the async service. {@link #create} takes the backup
     * lock, so two backups are never written at the same time.
     */
    public static CompletableFuture<Result> createAsync(PhoenixCrates plugin, String reason) {
        DatabaseProvider provider = plugin.getDatabaseProvider();
        // The provider is read on the calling thread, before the task is queued.
        return CompletableFuture.supplyAsync(() -> {
            try {
                return create(plugin, reason, provider);
            } catch (IOException e) {
                // A Supplier cannot throw checked exceptions, so the IOException is wrapped and
                // stays reachable as the cause when the future completes exceptionally.
                throw new IllegalStateException(e.getMessage(), e);
            }
        }, Utilities.getAsyncService());
    }

    /**
     * Writes a backup when the plugin is running a different version than last time. A
     * same-version restart never backs up, a brand-new install has nothing to back up, and an
     * automatic backup can never stop the plugin from enabling.
     */
    public static void backupIfVersionChanged(PhoenixCrates plugin) {
        File folder = new File(plugin.getDataFolder(), FOLDER);
        File versionFile = new File(folder, VERSION_FILE);
        String current = plugin.getDescription().getVersion();
        try {
            String previous = versionFile.isFile()
                    ? new String(java.nio.file.Files.readAllBytes(versionFile.toPath()), StandardCharsets.UTF_8).trim()
                    : null;
            // previous is null when the version file is missing, so a first run never returns
            // here.
            if (current.equals(previous)) {
                return;
            }
            // No recorded version and no crates folder or config.yml means a fresh install: skip
            // the backup but still record the version below.
            if (previous != null || hasData(plugin.getDataFolder())) {
                // No provider is passed, so the database settings come from the config (or SQLite
                // for LITE) and the database is copied as raw files.
                Result result = create(plugin, "update-" + safe(previous == null ? "unknown" : previous) + "-to-" + safe(current), null);
                Crates.getLogger().info("PhoenixCrates changed version ("
                        + (previous == null ? "unknown" : previous) + " -> " + current
                        + "), so a backup was saved to " + relative(plugin, result.getFile()) + ".");
            }
            // Record the version even when there was nothing to back up.
            if (!folder.isDirectory()) {
                folder.mkdirs();
            }
            // Written only after the backup succeeded; if create throws, the version stays
            // unrecorded and the next start tries again.
            java.nio.file.Files.write(versionFile.toPath(), current.getBytes(StandardCharsets.UTF_8));
        } catch (IOException | RuntimeException e) {
            // Never fail the startup over a backup.
            Crates.getLogger().warn("Could not save the automatic backup before this update: "
                    + e.getMessage() + ". Your files were not changed. Run /pc backup once the"
                    + " server is up to make one by hand.");
            Crates.getLogger().debug("Automatic backup failure", e);
        }
    }

    /**
     * The backup path as the owner should read it, starting at the folder that holds the
     * PhoenixCrates data folder.
     */
    public static String relative(PhoenixCrates plugin, File file) {
        File plugins = plugin.getDataFolder().getParentFile();
        if (plugins == null) {
            return file.getPath();
        }
        // Example: a file at plugins/PhoenixCrates/backups/a.zip gives
        // "plugins/PhoenixCrates/backups/a.zip". Backslashes become slashes on Windows.
        return plugins.getName() + "/" + plugins.toPath()
                .relativize(file.toPath()).toString().replace('\\', '/');
    }

    /** Whether a previous install left anything behind worth backing up. */
    private static boolean hasData(File dataFolder) {
        return new File(dataFolder, "crates").isDirectory() || new File(dataFolder, "config.yml").isFile();
    }

    /** A reason is used in the file name: keep letters, digits and the few marks that cannot break a file name. */
    private static String safe(String text) {
        // Example: "1.2 beta/x" becomes "1.2_beta_x".
        return text.replaceAll("[^A-Za-z0-9._-]", "_");
    }

    /** Writes a backup of the data folder and prunes old ones down to {@code backups-keep}. */
    public static Result create(PhoenixCrates plugin, String reason, DatabaseProvider provider) throws IOException {
        synchronized (LOCK) {
            File dataFolder = plugin.getDataFolder();
            File folder = new File(dataFolder, FOLDER);
            if (!folder.isDirectory() && !folder.mkdirs()) {
                throw new IOException("Could not create " + folder.getPath());
            }
            // This pattern must keep matching OWN_BACKUP, or prune will never see these files.
            // Locale.ROOT keeps the digits ASCII.
            String stamp = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.ROOT).format(new Date());
            File target = new File(folder, stamp + (reason == null || reason.isEmpty() ? "" : "_" + reason)
                    + ".zip");
            // Backups can be two in the same second.
            int i = 2;
            // A clash gives names like "..._reason-2.zip", which OWN_BACKUP still matches.
            while (target.exists()) {
                target = new File(folder, stamp + (reason == null || reason.isEmpty() ? "" : "_" + reason)
                        + "-" + i + ".zip");
                i++;
            }

            DatabaseConfiguration database = databaseSettings(plugin, provider);
            // Null settings count as SQLite, but with no file name no database is copied and
            // databaseIncluded stays false.
            boolean sqlite = database == null || DatabaseType.SQLITE.name().equalsIgnoreCase(database.getType());
            String sqliteFile = database == null ? null : database.getSqliteFile();
            Set<String> databaseFiles = new HashSet<>();
            if (sqliteFile != null) {
                // Absolute paths, because visitFile compares against getAbsolutePath of each
                // walked file.
                String normalized = new File(dataFolder, sqliteFile).getAbsolutePath();
                databaseFiles.add(normalized);
                databaseFiles.add(normalized + "-wal");
                databaseFiles.add(normalized + "-shm");
                databaseFiles.add(normalized + "-journal");
            }

            // Write to a .tmp file and rename it at the end, so a server crash in the middle of
            // the backup can never leave a half-written zip that looks like a good one.
            File temp = new File(target.getPath() + ".tmp");
            boolean databaseIncluded = false;
            // The temp file sits in the skipped backups folder and ends in .tmp, so the walk never
            // zips the file being written.
            try (ZipOutputStream zip = new ZipOutputStream(java.nio.file.Files.newOutputStream(temp.toPath()))) {
                // The raw database files are left out of the walk, so the copy from addSqlite is
                // the only entry under those names.
                addFolder(zip, dataFolder.toPath(), databaseFiles);
                if (sqlite && sqliteFile != null) {
                    databaseIncluded = addSqlite(zip, dataFolder, sqliteFile, provider);
                }
                ZipEntry info = new ZipEntry("backup-info.txt");
                zip.putNextEntry(info);
                zip.write(("PhoenixCrates " + plugin.getDescription().getVersion()
                        + "\nEdition: " + plugin.getEdition().name()
                        + "\nReason: " + (reason == null ? "manual" : reason)
                        + "\nDatabase: " + (database == null ? "unknown" : database.getType())
                        + (sqlite ? "" : " (player data is stored in the database server and is not part of this file)")
                        + "\n").getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
            java.nio.file.Files.move(temp.toPath(), target.toPath());

            // At least one is kept, so a keep setting of 0 or less never deletes the backup just
            // written.
            prune(folder, Math.max(1, plugin.getConfiguration().getBackupsKeep()));
            return new Result(target, sqlite, databaseIncluded);
        }
    }

    /** The database the plugin is really using, live, when there is one. */
    private static DatabaseConfiguration databaseSettings(PhoenixCrates plugin, DatabaseProvider provider) {
        if (provider != null && provider.getSettings() != null) {
            return provider.getSettings();
        }
        if (plugin.getEdition() == Edition.LITE) {
            return DatabaseConfiguration.sqlite();
        }
        return plugin.getConfiguration() == null ? null : plugin.getConfiguration().getDatabase();
    }

    /**
     * Adds everything under the data folder except the skipped folders, jars, half-written files
     * and the auth data, and except any database files that get their own copy from
     * {@link #addSqlite}.
     */
    private static void addFolder(ZipOutputStream zip, Path root, Set<String> skippedFiles) throws IOException {
        java.nio.file.Files.walkFileTree(root, new SimpleFileVisitor<Path>() {
            @Override
            public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attrs) {
                // Only direct children of the data folder are skipped; a nested folder named
                // "logs" is still backed up.
                if (!dir.equals(root) && dir.getParent().equals(root)
                        && SKIPPED_FOLDERS.contains(dir.getFileName().toString().toLowerCase(Locale.ROOT))) {
                    return FileVisitResult.SKIP_SUBTREE;
                }
                return FileVisitResult.CONTINUE;
            }

            @Override
            public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
                String name = file.getFileName().toString().toLowerCase(Locale.ROOT);
                // The .tmp rule also keeps out the in-progress zip and the database snapshot.
                if (name.endsWith(".jar") || name.endsWith(".tmp") || name.equals("auth_data.json")
                        || skippedFiles.contains(file.toFile().getAbsolutePath())) {
                    return FileVisitResult.CONTINUE;
                }
                zip.putNextEntry(new ZipEntry(root.relativize(file).toString().replace('\\', '/')));
                java.nio.file.Files.copy(file, zip);
                zip.closeEntry();
                return FileVisitResult.CONTINUE;
            }

            @Override
            public FileVisitResult visitFileFailed(Path file, IOException exc) {
                // Never fail the whole backup over one unreadable file.
                Crates.getLogger().warn("Skipped " + file.getFileName() + " in the backup: " + exc.getMessage());
                return FileVisitResult.CONTINUE;
            }
        });
    }

    /**
     * Adds the database as a {@code VACUUM INTO} copy taken through the LIVE pool. If the provider
     * is not available or the statement fails, it falls back to copying the raw file (plus its WAL
     * files).
     *
     * @return {@code true} when a database file actually made it into the backup.
     */
    private static boolean addSqlite(ZipOutputStream zip, File dataFolder, String sqliteFile, DatabaseProvider provider)
            throws IOException {
        File database = new File(dataFolder, sqliteFile);
        String entryName = dataFolder.toPath().relativize(database.toPath()).toString().replace('\\', '/');

        if (provider != null && provider.getDataSource() != null && !provider.getDataSource().isClosed()) {
            // The nanoTime name keeps two snapshots apart, and the .db.tmp ending keeps it out of
            // the folder walk. The finally block always deletes it.
            File snapshot = new File(new File(dataFolder, FOLDER), "snapshot-" + System.nanoTime() + ".db.tmp");
            try (Connection connection = provider.getDataSource().getConnection();
                 Statement statement = connection.createStatement()) {
                // Quotes are doubled because the path is put inside an SQL string literal.
                String path = snapshot.getAbsolutePath().replace("'", "''");
                statement.execute("VACUUM INTO '" + path + "'");
                // The entry is opened only after VACUUM INTO has finished, so a failed statement
                // adds nothing before the fallback.
                zip.putNextEntry(new ZipEntry(entryName));
                java.nio.file.Files.copy(snapshot.toPath(), zip);
                zip.closeEntry();
                return true;
            } catch (Exception e) {
                // Fall back to copying the raw files below.
                Crates.getLogger().warn("Could not take a live copy of the database (" + e.getMessage()
                        + "), copying the file instead.");
            } finally {
                java.nio.file.Files.deleteIfExists(snapshot.toPath());
            }
        }
        boolean added = false;
        // Copy the database together with its WAL and shared-memory files.
        for (String suffix : new String[]{"", "-wal", "-shm"}) {
            File file = new File(database.getPath() + suffix);
            if (file.isFile()) {
                zip.putNextEntry(new ZipEntry(entryName + suffix));
                java.nio.file.Files.copy(file.toPath(), zip);
                zip.closeEntry();
                added = true;
            }
        }
        return added;
    }

    /** Keeps the newest {@code keep} backups THIS PLUGIN made and deletes the rest. */
    private static void prune(File folder, int keep) {
        File[] files = folder.listFiles((dir, name) -> OWN_BACKUP.matcher(name).matches());
        // listFiles returns null when the folder cannot be read; nothing is deleted then.
        if (files == null || files.length <= keep) {
            return;
        }
        List<File> sorted = new ArrayList<>(Arrays.asList(files));
        // Newest first by modification time, not by file name.
        sorted.sort(Comparator.comparingLong(File::lastModified).reversed());
        for (int i = keep; i < sorted.size(); i++) {
            if (!sorted.get(i).delete()) {
                Crates.getLogger().warn("Could not delete the old backup " + sorted.get(i).getName());
            }
        }
    }

    @Getter
    @RequiredArgsConstructor(access = AccessLevel.PRIVATE)
    public static final class Result {
        private final File file;
        /** {@code true} when the database is SQLite. */
        private final boolean sqlite;
        /** {@code true} when a database file made it into the backup. */
        private final boolean databaseIncluded;
    }
}
