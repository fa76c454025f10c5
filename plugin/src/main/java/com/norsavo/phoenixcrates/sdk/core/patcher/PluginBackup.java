package com.norsavo.phoenixcrates.sdk.core.patcher;

import com.norsavo.phoenixcrates.api.sdk.plugin.Plugin;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * A zip of the plugin's data folder taken before patches change its files, written to
 * "backups/&lt;date&gt;_patches.zip" in that folder (the backups folder itself is left out).
 */
public final class PluginBackup {

    private PluginBackup() {
    }

    /**
     * The zip written, or null when it could not be written (the failure is logged).
     */
    public static File createBackup(Plugin plugin) {
        Path root = plugin.getDataFolder().toPath();
        Path backups = root.resolve("backups");
        String date = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss").format(new Date());
        Path target = backups.resolve(date + "_patches.zip");
        try {
            Files.createDirectories(backups);
            List<Path> files;
            try (Stream<Path> walk = Files.walk(root)) {
                files = walk.filter(Files::isRegularFile).filter(path -> !path.startsWith(backups)).collect(Collectors.toList());
            }
            try (OutputStream out = Files.newOutputStream(target); ZipOutputStream zip = new ZipOutputStream(out)) {
                for (Path file : files) {
                    zip.putNextEntry(new ZipEntry(root.relativize(file).toString().replace(File.separatorChar, '/')));
                    Files.copy(file, zip);
                    zip.closeEntry();
                }
            }
            return target.toFile();
        } catch (IOException e) {
            plugin.getLogger().error("Could not back up the plugin folder before patching", e);
            return null;
        }
    }
}
