/*
 * Runs one-time upgrade steps ("patches") for a plugin and records the highest patch id reached in
 * patchs.json in the data folder. A subclass registers patches from onLoad through addPatch. load
 * then clears the list, calls onLoad, reads the stored id and runs each patch whose id is higher,
 * in ascending id order. Ids come from toId, so plain numbers and dotted dates share one numeric
 * ordering. Every access to the patch list is synchronized on the list itself.
 */
package com.norsavo.phoenixcrates.sdk.core.patcher;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.norsavo.phoenixcrates.sdk.api.plugin.Plugin;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.Getter;
import lombok.NonNull;

@SuppressWarnings({"unused", "rawtypes", "unchecked"})
public abstract class PluginPatcher<T extends Plugin> {

    // One shared Gson instance handles both reading and writing the patch file.
    private static final Gson GSON = new GsonBuilder().create();

    // Filled by onLoad during load and emptied at the start of each load, so patches never pile up
    // across reloads.
    private final List<Patch> toLoadPatches = new ArrayList<>();

    protected final T plugin;

    public PluginPatcher(T plugin) {
        this.plugin = plugin;
    }

    public void addPatch(Patch patch) {
        synchronized (toLoadPatches) {
            toLoadPatches.add(patch);
        }
    }

    // Adapts an argument-less runner into a Patch whose id is the number as text. The plugin
    // passed to run is ignored.
    @Deprecated
    public void addPatch(long id, @NonNull PatchRunner runnable) {
        synchronized (toLoadPatches) {
            toLoadPatches.add(new Patch(String.valueOf(id)) {
                @Override
                public void run(Plugin plugin) throws Exception {
                    runnable.run();
                }
            });
        }
    }

    // Like the numeric overload, but the string goes through the date branch of toId unless it is
    // all digits.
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

    public abstract void onLoad();

    public void load() {
        // Holding the list's monitor across onLoad does not deadlock when onLoad calls addPatch,
        // because Java monitors are reentrant for the same thread.
        synchronized (this.toLoadPatches) {
            this.toLoadPatches.clear();
            this.onLoad();
            this.runPatches();
        }
    }

    private void runPatches() {
        long currentPatch = this.getCurrentPatchFromFile();

        this.plugin.getLogger().info("Current patch: #" + currentPatch);

        // Without any patch file, every patch is marked as applied without running it
        boolean ignorePatches = currentPatch < 0;
        boolean patchesExecuted = false;

        // The stream is sorted by id before collecting, and LinkedHashMap keeps that order, so the
        // loop below visits ids in ascending order. On a duplicate id the merge function keeps the
        // later patch in sorted order; the sort is stable, so that is the one added later.
        Map<Long, Patch> patchMap = this.toLoadPatches.stream()
                .sorted(Comparator.comparingLong(patch -> toId(patch.getCurrentDate())))
                .collect(
                        Collectors.toMap(
                                patch -> toId(patch.getCurrentDate()),
                                patch -> patch,
                                (existing, replacement) -> replacement,
                                LinkedHashMap::new
                        )
                );

        for (Map.Entry<Long, Patch> entry : patchMap.entrySet()) {
            long patchId = entry.getKey();
            Patch patch = entry.getValue();

            // currentPatch is raised as the loop goes. Because ids arrive ascending, each id above
            // the stored value is handled exactly once.
            if (patchId > currentPatch) {
                if (!ignorePatches) {
                    try {
                        patch.run(this.plugin);
                        patchesExecuted = true;
                        this.plugin.getLogger().info("Patch #" + patchId + " executed successfully.");
                    } catch (Exception e) {
                        this.plugin.getLogger().error("Error executing patch " + patchId, e);
                    }
                }
                currentPatch = patchId;
            }
        }

        if (!patchesExecuted) {
            this.plugin.getLogger().info("No patches to run.");
        }

        this.saveCurrentPatchToFile(currentPatch);
    }

    // Turns a plain number or a "year.month.day-hour:minute" date into a sortable numeric id
    public static long toId(String date) {
        // An all-digit string is taken as the id directly, e.g. "42" gives 42.
        if (date.matches("\\d+")) {
            return Long.parseLong(date);
        }

        // Example: "1.2.3-4:5" splits into ["1.2.3", "4", "5"]. The year stays "1" and the other
        // fields are zero-padded to "02", "03", "04", "05", which joins to 102030405. Missing
        // fields become "00"; the year is not padded.
        String[] parts = date.split("[-:]");
        String[] dateParts = parts[0].split("\\.");

        String year = dateParts.length > 0 ? dateParts[0] : "0000";
        String month = dateParts.length > 1 ? String.format("%02d", Integer.parseInt(dateParts[1])) : "00";
        String day = dateParts.length > 2 ? String.format("%02d", Integer.parseInt(dateParts[2])) : "00";
        String hour = parts.length > 1 ? String.format("%02d", Integer.parseInt(parts[1])) : "00";
        String minute = parts.length > 2 ? String.format("%02d", Integer.parseInt(parts[2])) : "00";

        return Long.parseLong(year + month + day + hour + minute);
    }


    private long getCurrentPatchFromFile() {
        File patchsFile = new File(this.plugin.getDataFolder(), "patchs.json");
        File legacyFile = new File(this.plugin.getDataFolder(), "migrations.json");

        // patchs.json wins over the legacy migrations.json, and the legacy file uses the key
        // currentMigration. Since saveCurrentPatchToFile always writes patchs.json, the legacy
        // file is read at most until the first save.
        if (patchsFile.exists()) {
            try (FileReader reader = new FileReader(patchsFile)) {
                JsonObject jsonObject = GSON.fromJson(reader, JsonObject.class);
                // A null parse result or a missing key yields 0, so every patch with a positive id
                // will run.
                return jsonObject != null && jsonObject.has("currentPatch")
                        ? jsonObject.get("currentPatch").getAsLong()
                        : 0;
            } catch (IOException e) {
                this.plugin.getLogger().error("Error reading patchs.json file.", e);
                return 0L;
            }
        } else if (legacyFile.exists()) {
            try (FileReader reader = new FileReader(legacyFile)) {
                JsonObject jsonObject = GSON.fromJson(reader, JsonObject.class);
                return jsonObject != null && jsonObject.has("currentMigration")
                        ? jsonObject.get("currentMigration").getAsLong()
                        : 0;
            } catch (IOException e) {
                this.plugin.getLogger().error("Error reading migrations.json file.", e);
                return 0L;
            }
        }

        this.plugin.getLogger().info("Patch files not found.");
        // -1 is the signal runPatches uses to mark all patches as applied without running them.
        return -1L;
    }

    private void saveCurrentPatchToFile(long currentPatch) {
        File configFile = new File(this.plugin.getDataFolder(), "patchs.json");

        // If the file cannot be created, nothing is written and the next load will again see no
        // patch file.
        if (!configFile.exists()) {
            try {
                configFile.createNewFile();
            } catch (IOException e) {
                this.plugin.getLogger().error("Error creating patchs.json file.", e);
                return;
            }
        }

        try (FileWriter writer = new FileWriter(configFile)) {
            JsonObject jsonObject = new JsonObject();
            // The file is rewritten whole with only the currentPatch key.
            jsonObject.addProperty("currentPatch", currentPatch);
            GSON.toJson(jsonObject, writer);
        } catch (IOException e) {
            this.plugin.getLogger().error("Error writing patchs.json file.", e);
        }
    }

    @FunctionalInterface
    public interface PatchRunner {
        void run() throws Exception;
    }

    // currentDate holds the text that toId turns into this patch's ordering id, either digits or a
    // dotted date with optional hour and minute.
    public static abstract class Patch<T extends Plugin> {

        @Getter
        private final String currentDate;

        public abstract void run(T plugin) throws Exception;

        public Patch(String currentDate) {
            this.currentDate = currentDate;
        }
    }
}
