package com.norsavo.phoenixcrates.thirdparty.importer;

import java.io.File;
import java.util.Locale;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

/**
 * Resolves a source plugin's {@code plugins/} folder. The folder name may
 * differ from the plugin's name, so matching is case- and
 * separator-insensitive.
 */
public final class SourceFolders {

    private SourceFolders() {
    }

    /**
     * Resolves a plugin's data folder, preferring the data folder of a loaded
     * plugin with a matching name and falling back to a scan of the plugins
     * folder.
     */
    public static File resolve(File pluginsFolder, String pluginName) {
        File data = installedDataFolder(pluginName);
        // A loaded plugin's data folder wins only when it already exists as a directory.
        if (data != null && data.isDirectory()) {
            return data;
        }
        return resolveIn(pluginsFolder, pluginName);
    }

    /**
     * Resolves the folder named after {@code pluginName}: exact match first,
     * then a normalized match ({@code nightcrates} ↔ {@code Night-Crates} ↔
     * {@code night_crates}); when nothing matches, the exact path is returned
     * anyway so the caller can report it as missing.
     */
    public static File resolveIn(File pluginsFolder, String pluginName) {
        File exact = new File(pluginsFolder, pluginName);
        // An exact name match is taken before any scan.
        if (exact.isDirectory()) return exact;

        // A null plugins folder or a failed listing gives null, which skips the scan.
        File[] children = pluginsFolder == null ? null : pluginsFolder.listFiles(File::isDirectory);
        if (children != null) {
            String wanted = normalize(pluginName);
            for (File child : children) {
                // The first match in listing order wins. That order is not defined when two
                // folders normalize alike.
                if (normalize(child.getName()).equals(wanted)) return child;
            }
        }
        // Returned even when it does not exist, so the missing-source message shows a concrete
        // path.
        return exact;
    }

    static String normalize(String name) {
        // "Night-Crates" and "night_crates" both become "nightcrates", and null becomes "".
        // Locale.ROOT keeps the lowercasing the same on every server locale. Non-ASCII letters are
        // dropped.
        return name == null ? "" : name.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]", "");
    }

    /** The data folder of the loaded plugin matching the name, when one is running. */
    private static File installedDataFolder(String pluginName) {
        try {
            // Outside a running server these are null, and only the folder scan is used.
            if (Bukkit.getServer() == null || Bukkit.getPluginManager() == null) return null;

            String wanted = normalize(pluginName);
            for (Plugin plugin : Bukkit.getPluginManager().getPlugins()) {
                if (normalize(plugin.getName()).equals(wanted)) return plugin.getDataFolder();
            }
            return null;
        } catch (RuntimeException ignored) {
            return null;
        }
    }
}
