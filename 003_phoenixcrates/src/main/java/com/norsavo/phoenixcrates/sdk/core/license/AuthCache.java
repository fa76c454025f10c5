/*
 * Stores the last auth token signature, grace-period signature and grace-period expiry as
 * pretty-printed JSON, and reads them back as a CacheData. The file sits in a NorsaVo folder under
 * the parent of the plugin's data folder, and the constructor moves any legacy auth_data.json
 * there. save overwrites the whole file each time. read returns null when the file is absent or
 * cannot be read, so callers must null-check it.
 */
package com.norsavo.phoenixcrates.sdk.core.license;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.norsavo.phoenixcrates.api.sdk.plugin.Plugin;
import com.norsavo.phoenixcrates.sdk.utilities.Strings;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Keeps the last auth token and grace-period data as pretty-printed JSON in a "NorsaVo"
 * folder beside the plugin's own data folder, so the file outlives that folder.
 */
public class AuthCache {

    private final Gson gson = new GsonBuilder().setPrettyPrinting().create();
    private final File file;

    public AuthCache(Plugin plugin) {
        // Before Strings.camelCaseToUnder is applied, the plugin name is lowercased and its spaces
        // are turned into underscores, giving each plugin its own file ending in _auth.json.
        file = new File(plugin.getDataFolder().getParentFile(), String.format("NorsaVo/%s_auth.json", Strings.camelCaseToUnder(plugin.getName().replace(" ", "_").toLowerCase())));
        File oldFile = new File(plugin.getDataFolder(), "auth_data.json");

        // Move the legacy per-plugin cache file to the shared location
        if (oldFile.exists()) {
            // renameTo cannot move a file into a directory that does not exist, so the NorsaVo
            // folder is created first.
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }

            oldFile.renameTo(file);
        }
    }

    public void save(String signature, String gracePeriodSignature, long gracePeriodExpiry) {
        CacheData cacheData = new CacheData(signature, gracePeriodSignature, gracePeriodExpiry);
        try {
            // Parent directories and the file are created only on the first save; later saves just
            // overwrite the file.
            if (!file.exists()) {
                File dir = file.getParentFile();
                if (dir != null) {
                    dir.mkdirs();
                }

                file.createNewFile();
            }

            // FileWriter truncates the file, so each save replaces the previous JSON instead of
            // appending to it.
            try (BufferedWriter writer = new BufferedWriter(new FileWriter(file));) {
                writer.write(gson.toJson(cacheData));
            }
        } catch (IOException e) {
            // Write failures are only printed, so the caller is not told that the cache was not
            // stored.
            e.printStackTrace();
        }
    }

    public CacheData read() {
        try {
            // A missing file, as on a first run, is ignored silently and other I/O errors are
            // printed; both cases end in a null return.
            try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
                return gson.fromJson(reader, CacheData.class);
            }
        } catch (FileNotFoundException ignored) {
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    public Gson getGson() {
        return gson;
    }

    public File getFile() {
        return file;
    }

    /**
     * Gson maps this class to and from JSON by its field names, so renaming a field changes the
     * file format and stops older files from reading back.
     */
    public static class CacheData {

        private final String signature;
        private final String gracePeriodSignature;
        private final long gracePeriodExpiry;

        public String getSignature() {
            return signature;
        }

        public String getGracePeriodSignature() {
            return gracePeriodSignature;
        }

        public long getGracePeriodExpiry() {
            return gracePeriodExpiry;
        }

        public CacheData(String signature, String gracePeriodSignature, long gracePeriodExpiry) {
            this.signature = signature;
            this.gracePeriodSignature = gracePeriodSignature;
            this.gracePeriodExpiry = gracePeriodExpiry;
        }
    }
}
