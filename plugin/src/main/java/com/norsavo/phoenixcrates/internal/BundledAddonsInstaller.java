package com.norsavo.phoenixcrates.internal;

import com.norsavo.phoenixcrates.PhoenixCrates;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.StandardCopyOption;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarInputStream;

import org.bukkit.configuration.file.YamlConfiguration;

/**
 * The premium jar carries its official add-ons under {@value #BUNDLED_FOLDER}. They are copied to
 * the data folder's "addons" folder when missing there, and their addon.yml versions tell the
 * doctor which installed add-ons are older than the bundled ones.
 */
public final class BundledAddonsInstaller {

    public static final String BUNDLED_FOLDER = "bundled-addons/";

    private BundledAddonsInstaller() {
    }

    /**
     * Copies every bundled add-on jar whose file is not in the addons folder yet. An add-on the
     * server owner removed is therefore copied back on the next start; a present file is never
     * overwritten.
     */
    public static void ensurePresent(PhoenixCrates plugin) {
        File pluginJar = pluginJar(plugin);
        if (pluginJar == null)
            return;

        File addonsFolder = new File(plugin.getDataFolder(), "addons");
        try (JarFile jar = new JarFile(pluginJar)) {
            for (Enumeration<JarEntry> entries = jar.entries(); entries.hasMoreElements(); ) {
                JarEntry entry = entries.nextElement();
                if (!isBundledAddon(entry))
                    continue;
                File target = new File(addonsFolder, entry.getName().substring(BUNDLED_FOLDER.length()));
                if (target.exists())
                    continue;
                if (!addonsFolder.exists() && !addonsFolder.mkdirs())
                    throw new IOException("Could not create " + addonsFolder);
                try (InputStream in = jar.getInputStream(entry)) {
                    java.nio.file.Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
                plugin.getLogger().info("Installed bundled add-on " + target.getName());
            }
        } catch (IOException exception) {
            plugin.getLogger().warn("Could not install the bundled add-ons: " + exception.getMessage());
        }
    }

    /**
     * Name (lower-cased) to version of every bundled add-on, read from the addon.yml inside each
     * bundled jar. Jars without a readable addon.yml are skipped.
     */
    public static Map<String, String> bundledVersionsByName(PhoenixCrates plugin) {
        Map<String, String> versions = new LinkedHashMap<>();
        File pluginJar = pluginJar(plugin);
        if (pluginJar == null)
            return versions;

        try (JarFile jar = new JarFile(pluginJar)) {
            for (Enumeration<JarEntry> entries = jar.entries(); entries.hasMoreElements(); ) {
                JarEntry entry = entries.nextElement();
                if (!isBundledAddon(entry))
                    continue;
                try (JarInputStream addonJar = new JarInputStream(jar.getInputStream(entry))) {
                    for (JarEntry inner = addonJar.getNextJarEntry(); inner != null; inner = addonJar.getNextJarEntry()) {
                        if (!inner.getName().equals("addon.yml"))
                            continue;
                        YamlConfiguration yaml = YamlConfiguration.loadConfiguration(new InputStreamReader(addonJar, StandardCharsets.UTF_8));
                        String name = yaml.getString("name");
                        String version = yaml.getString("version");
                        // Add-ons are looked up by name with spaces turned into underscores.
                        if (name != null && version != null)
                            versions.put(name.replace(" ", "_").toLowerCase(Locale.ROOT), version);
                        break;
                    }
                }
            }
        } catch (IOException exception) {
            plugin.getLogger().warn("Could not read the bundled add-ons: " + exception.getMessage());
        }
        return versions;
    }

    /**
     * Compares dotted versions number by number ("1.9" is older than "1.10"); a missing part counts
     * as 0 and any non-digit suffix of a part is ignored, so "2.0" equals "2.0.0-SNAPSHOT".
     */
    public static boolean isOlder(String version, String than) {
        String[] left = version.trim().split("\\.");
        String[] right = than.trim().split("\\.");
        for (int i = 0; i < Math.max(left.length, right.length); i++) {
            long a = i < left.length ? leadingNumber(left[i]) : 0;
            long b = i < right.length ? leadingNumber(right[i]) : 0;
            if (a != b)
                return a < b;
        }
        return false;
    }

    private static long leadingNumber(String part) {
        int end = 0;
        while (end < part.length() && end < 18 && Character.isDigit(part.charAt(end)))
            end++;
        return end == 0 ? 0 : Long.parseLong(part.substring(0, end));
    }

    private static boolean isBundledAddon(JarEntry entry) {
        return !entry.isDirectory() && entry.getName().startsWith(BUNDLED_FOLDER) && entry.getName().endsWith(".jar")
                && entry.getName().indexOf('/', BUNDLED_FOLDER.length()) < 0;
    }

    /**
     * The jar the plug-in was loaded from, or null when it does not run from a jar.
     */
    private static File pluginJar(PhoenixCrates plugin) {
        try {
            File file = new File(plugin.getClass().getProtectionDomain().getCodeSource().getLocation().toURI());
            return file.isFile() ? file : null;
        } catch (URISyntaxException | SecurityException | NullPointerException exception) {
            return null;
        }
    }
}
