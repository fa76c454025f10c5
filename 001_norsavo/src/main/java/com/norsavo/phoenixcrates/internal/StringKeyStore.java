/*
 * Keeps a persistent set of string keys in a JSON file named "internal" in the plugin data folder,
 * shared through static state. initialize must run first to set the plugin and the file. The file
 * is read only on the first contains, add or remove, and each change that alters the set rewrites
 * the whole file.
 */
package com.norsavo.phoenixcrates.internal;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norsavo.phoenixcrates.PhoenixCrates;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

public class StringKeyStore {
    private static PhoenixCrates plugin;
    private static File file;
    private static final Gson gson = new Gson();
    private static Set<String> keys;
    /**
     * Set once the first load attempt finishes, whether or not the file existed or could be read.
     */
    private static boolean loaded = false;

    public static void initialize(PhoenixCrates pluginInstance) {
        plugin = pluginInstance;
        file = new File(plugin.getDataFolder(), "internal");
        keys = new HashSet<>();
    }

    private static void lazyLoad() {
        if (!loaded) {
            if (file.exists()) {
                try {
                    String content = new String(Files.readAllBytes(file.toPath()));
                    Type setType = new TypeToken<Set<String>>() {}.getType();
                    keys = gson.fromJson(content, setType);
                } catch (IOException e) {
                    // An I/O failure is logged, and the store starts empty instead of failing the
                    // caller.
                    plugin.getLogger().error("Could not load keys from file: " + e.getMessage());
                    keys = new HashSet<>();
                }
            } else {
                keys = new HashSet<>();
            }
            loaded = true;
        }
    }

    public static boolean contains(String key) {
        lazyLoad();
        return keys.contains(key);
    }

    public static void add(String key) {
        lazyLoad();
        // Set.add returns false for a duplicate, so adding an existing key writes nothing.
        if (keys.add(key)) {
            save();
        }
    }

    public static void remove(String key) {
        lazyLoad();
        if (keys.remove(key)) {
            save();
        }
    }

    private static void save() {
        try {
            // Creates the data folder if needed before writing; write failures are only logged.
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            String content = gson.toJson(keys);
            Files.write(file.toPath(), content.getBytes());
        } catch (IOException e) {
            plugin.getLogger().error("Could not save keys to file: " + e.getMessage());
        }
    }
}
