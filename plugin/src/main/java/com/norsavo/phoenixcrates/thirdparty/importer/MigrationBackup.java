package com.norsavo.phoenixcrates.thirdparty.importer;

import com.google.gson.GsonBuilder;
import com.norsavo.phoenixcrates.internal.Backups;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * The folder backup taken before a confirmed migration writes anything: a copy of the data
 * folder's files plus the stored player rows as {@code players.json}, in
 * {@code backups/<name>/}. Any failure throws, so the migration stops before it applies.
 */
public final class MigrationBackup {

    /** The file the player rows are written to, inside the backup folder. */
    public static final String PLAYERS_FILE = "players.json";

    /** Top-level folders never copied: earlier backups, migration reports and logs. */
    private static final Set<String> SKIPPED = new HashSet<>(Arrays.asList(Backups.FOLDER, "migrations", "logs"));

    private MigrationBackup() {
    }

    /**
     * Copies the data folder and writes the given player rows.
     *
     * @param dataFolder the plugin's data folder
     * @param name the backup folder name; an existing folder of that name gets a numbered sibling
     * @param players the stored player rows, written as JSON
     * @return the backup folder
     */
    public static File create(File dataFolder, String name, List<?> players) throws IOException {
        File parent = new File(dataFolder, Backups.FOLDER);
        File target = new File(parent, name);
        for (int i = 2; target.exists(); i++) {
            target = new File(parent, name + "-" + i);
        }
        Files.createDirectories(target.toPath());

        Path source = dataFolder.toPath();
        Path destination = target.toPath();
        Files.walkFileTree(source, new SimpleFileVisitor<Path>() {
            @Override
            public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attrs) throws IOException {
                Path relative = source.relativize(dir);
                if (relative.getNameCount() == 1 && SKIPPED.contains(relative.toString().toLowerCase(Locale.ROOT))) {
                    return FileVisitResult.SKIP_SUBTREE;
                }
                Files.createDirectories(destination.resolve(relative.toString()));
                return FileVisitResult.CONTINUE;
            }

            @Override
            public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
                Files.copy(file, destination.resolve(source.relativize(file).toString()), StandardCopyOption.REPLACE_EXISTING);
                return FileVisitResult.CONTINUE;
            }
        });

        String json = new GsonBuilder().setPrettyPrinting().create().toJson(players);
        Files.write(new File(target, PLAYERS_FILE).toPath(), json.getBytes(StandardCharsets.UTF_8));
        return target;
    }
}
