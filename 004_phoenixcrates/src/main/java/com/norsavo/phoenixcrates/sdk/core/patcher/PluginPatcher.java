package com.norsavo.phoenixcrates.sdk.core.patcher;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.norsavo.phoenixcrates.api.sdk.plugin.Plugin;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.OptionalLong;
import java.util.stream.Collectors;

import lombok.Getter;
import lombok.NonNull;

/**
 * Abstract base class for plugin patches.
 *
 * @param <T> The plugin type extending {@link Plugin}.
 */
public abstract class PluginPatcher<T extends Plugin> {
    private static final Gson GSON = new GsonBuilder().create();

    /**
     * Guarded by its own monitor. Every add and load path locks it.
     */
    private final List<Patch> toLoadPatches = new ArrayList<>();
    protected final T plugin;

    public PluginPatcher(T plugin) {
        this.plugin = plugin;
    }

    /**
     * Adds a new patch.
     *
     * @param patch The patch to add.
     */
    public void addPatch(Patch patch) {
        synchronized (toLoadPatches) {
            toLoadPatches.add(patch);
        }
    }

    /**
     * Adds a patch from a runnable.
     *
     * @param id The patch ID as a long.
     * @param runnable The patch logic.
     * @deprecated Use {@link #addPatch(Patch)} instead.
     */
    @Deprecated
    public void addPatch(long id, @NonNull PatchRunner runnable) {
        synchronized (toLoadPatches) {
            // The numeric id is kept as its decimal string, and toId parses it back unchanged.
            toLoadPatches.add(new Patch(String.valueOf(id)) {
                @Override
                public void run(Plugin plugin) throws Exception {
                    runnable.run();
                }
            });
        }
    }

    /**
     * Adds a patch from a runnable.
     *
     * @param date The patch date as a string.
     * @param runnable The patch logic.
     * @deprecated Use {@link #addPatch(Patch)} instead.
     */
    @Deprecated
    public void addPatch(String date, @NonNull PatchRunner runnable) {
        synchronized (toLoadPatches) {
            toLoadPatches.add(new Patch(date) {
                @Override
                public void run(Plugin plugin) throws Exception {
                    runnable.run();
                }
            });
        }
    }

    /**
     * Called when the patcher is loaded. Use {@link #addPatch(Patch)} here to add your patches.
     */
    public abstract void onLoad();

    /**
     * Loads the patcher.
     * This method clears the current patches, calls {@link #onLoad()} to add new patches, and then runs any unrun patches.
     */
    public void load() {
        // Holding the lock across onLoad and runPatches keeps concurrent addPatch calls out of a
        // run in progress. Calls made inside onLoad run on this thread and re-enter the lock.
        synchronized (toLoadPatches) {
            toLoadPatches.clear();
            onLoad();
            runPatches();
        }
    }

    /**
     * Runs the patches.
     * This method executes the patches that have not yet been run, based on the current patch ID.
     */
    private void runPatches() {
        // Patches are sorted by id and collected in insertion order, so they run in ascending id
        // order. When two patches share an id, the later one in sort order replaces the earlier.
        Map<Long, Patch> patchMap = toLoadPatches.stream()
                .sorted(Comparator.comparingLong(patch -> toId(patch.getCurrentDate())))
                .collect(Collectors.toMap(
                        patch -> toId(patch.getCurrentDate()),
                        patch -> patch,
                        (a, b) -> b,
                        LinkedHashMap::new
                ));

        long currentPatch = getCurrentPatchFromFile();
        // With no state file (-1), the highest known id is recorded, or 0 if none is registered,
        // and no patch runs.
        if (currentPatch < 0) {
            plugin.getLogger().info("No patches to run.");
            OptionalLong latestId = patchMap.keySet().stream()
                    .mapToLong(Long::longValue)
                    .max();

            if (latestId.isPresent()) {
                saveCurrentPatchToFile(latestId.getAsLong());
            } else {
                saveCurrentPatchToFile(0);
            }
            return;
        }
        plugin.getLogger().info("Current patch: #" + currentPatch);

        long finalCurrentPatch = currentPatch;
        // Only ids strictly greater than the stored one run.
        List<Map.Entry<Long, Patch>> patchesToRun = patchMap.entrySet().stream()
                .filter(entry -> entry.getKey() > finalCurrentPatch)
                .collect(Collectors.toList());

        if (patchesToRun.isEmpty()) {
            plugin.getLogger().info("No patches to run.");
            return;
        }

        plugin.getLogger().info("Founded some patches to run. Preparing a backup.");
        long start = System.currentTimeMillis();
        // A single backup is taken before the first patch, and only when something will run.
        PluginBackup.createBackup(plugin);
        long elapsed = System.currentTimeMillis() - start;
        plugin.getLogger().info("Backup completed. (" + elapsed + " ms)");

        for (Map.Entry<Long, Patch> entry : patchesToRun) {
            long patchId = entry.getKey();
            Patch patch = entry.getValue();

            // A failing patch is logged and the loop goes on, and its id still becomes the current
            // patch.
            try {
                patch.run(plugin);
                plugin.getLogger().info("Patch #" + patchId + " executed successfully.");
            } catch (Exception e) {
                plugin.getLogger().error("Error executing patch " + patchId, e);
            }
            currentPatch = patchId;
        }
        // The state is written once, after the loop, holding the last id processed.
        saveCurrentPatchToFile(currentPatch);
    }

    /**
     * Converts a date to a long based on a specific pattern.
     *
     * @param date The date as a string.
     * @return The corresponding long value.
     */
    public static long toId(String date) {
        // Pure digits are used as the id directly. Any other string is read as "Y.M.D-H:m", with
        // every part after the first padded to two digits and missing parts set to "00". For
        // example, "1.2.3-4:5" becomes 102030405 and "7.1" becomes 701000000.
        if (date.matches("\\d+")) {
            return Long.parseLong(date);
        }

        String[] parts = date.split("[-:]");
        String[] dateParts = parts[0].split("\\.");

        String year = dateParts.length > 0 ? dateParts[0] : "0000";
        String month = dateParts.length > 1 ? String.format("%02d", Integer.parseInt(dateParts[1])) : "00";
        String day = dateParts.length > 2 ? String.format("%02d", Integer.parseInt(dateParts[2])) : "00";
        String hour = parts.length > 1 ? String.format("%02d", Integer.parseInt(parts[1])) : "00";
        String minute = parts.length > 2 ? String.format("%02d", Integer.parseInt(parts[2])) : "00";

        return Long.parseLong(year + month + day + hour + minute);
    }

    /**
     * patchs.json takes precedence over the legacy migrations.json. Returns 0 when the file exists
     * but lacks the key or cannot be read, and -1 when neither file exists.
     */
    public long getCurrentPatchFromFile() {
        File patchsFile = new File(plugin.getDataFolder(), "patchs.json");
        File legacyFile = new File(plugin.getDataFolder(), "migrations.json");

        if (patchsFile.exists()) {
            try (FileReader reader = new FileReader(patchsFile)) {
                JsonObject jsonObject = GSON.fromJson(reader, JsonObject.class);
                if (jsonObject != null && jsonObject.has("currentPatch")) {
                    return jsonObject.get("currentPatch").getAsLong();
                }
            } catch (IOException e) {
                plugin.getLogger().error("Error reading patchs.json file.", e);
            }
            return 0;
        }
        if (legacyFile.exists()) {
            try (FileReader reader = new FileReader(legacyFile)) {
                JsonObject jsonObject = GSON.fromJson(reader, JsonObject.class);
                if (jsonObject != null && jsonObject.has("currentMigration")) {
                    return jsonObject.get("currentMigration").getAsLong();
                }
            } catch (IOException e) {
                plugin.getLogger().error("Error reading migrations.json file.", e);
            }
            return 0;
        }
        plugin.getLogger().info("Patch files not found.");
        return -1;
    }
    /**
     * Always writes patchs.json, so the legacy file is only ever read.
     */
    private void saveCurrentPatchToFile(long currentPatch) {
        File configFile = new File(plugin.getDataFolder(), "patchs.json");

        if (!configFile.exists()) {
            try {
                configFile.createNewFile();
            } catch (IOException e) {
                plugin.getLogger().error("Error creating patchs.json file.", e);
                return;
            }
        }

        try (FileWriter writer = new FileWriter(configFile)) {
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("currentPatch", currentPatch);
            GSON.toJson(jsonObject, writer);
        } catch (IOException e) {
            plugin.getLogger().error("Error writing patchs.json file.", e);
        }
    }

    @FunctionalInterface
    public interface PatchRunner {
        void run() throws Exception;
    }

    /**
     * Abstract class representing a patch.
     *
     * @param <T> The plugin type extending {@link Plugin}.
     */
    @Getter
    public static abstract class Patch<T extends Plugin> {
        /**
         * The raw id string, converted to a number by toId.
         */
        private final String currentDate;

        /**
         * Runs the patch logic.
         *
         * @param plugin The plugin instance.
         * @throws Exception If an error occurs during the patch.
         */
        public abstract void run(T plugin) throws Exception;

        /**
         * Creates a new patch with a date.
         *
         * @param currentDate The patch date as a string.
         */
        public Patch(String currentDate) {
            this.currentDate = currentDate;
        }
    }
}
