/*
 * Keeps a set of strings that persists as a JSON array in a file named internal inside the
 * plugin's data folder. initialize must run before any other call, because loading and saving use
 * the file and plugin it sets. The file is read on first use and rewritten in full after each add
 * or remove that changes the set.
 */
package com.norsavo.phoenixcrates.internal;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norsavo.phoenixcrates.PhoenixCrates;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

public class StringKeyStore {
    private static PhoenixCrates plugin;
    private static File file;
    private static final Gson gson = new Gson();

    private static Set<String> keys;
    /**
     * Once true it is never reset, so the file is read at most once while the class stays loaded.
     */
    private static boolean loaded = false;

    public static void initialize(PhoenixCrates pluginInstance) {
        StringKeyStore.plugin = pluginInstance;
        StringKeyStore.file = new File(plugin.getDataFolder(), "internal");
        StringKeyStore.keys = new HashSet<>();
    }

    private static void lazyLoad() {
        if (!loaded) {
            if (file.exists()) {
                try {
                    String content = new String(java.nio.file.Files.readAllBytes(file.toPath()));
                    keys = gson.fromJson(content, new TypeToken<Set<String>>() {}.getType());
                } catch (IOException e) {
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
        // Adding a key already present returns false and skips the write; remove works the same
        // way for an absent key.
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
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            String content = gson.toJson(keys);
            java.nio.file.Files.write(file.toPath(), content.getBytes());
        } catch (IOException e) {
            plugin.getLogger().error("Could not save keys to file: " + e.getMessage());
        }
    }
}
