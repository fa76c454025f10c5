/*
 * Runs numbered one-off upgrade actions in ascending id order, running only those whose id is
 * above the last id recorded in "migrations.json" in the plugin data folder. After the pass, the
 * highest id reached is written back to that file. On a run where the plugin folder was just
 * created, actions are skipped but their ids are still recorded.
 */
package com.norsavo.phoenixcrates.thirdparty;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.norsavo.phoenixcrates.PhoenixCrates;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Comparator;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.Setter;
import com.norsavo.phoenixcrates.sdk.platforms.server.ServerPlugin;

public class MigrationsHandler {

    public static void runMigrations(PhoenixCrates plugin, List<PluginMigration> migrations) {
        new MigrationsHandler(plugin).runMigrations(migrations);
    }

    private final PhoenixCrates plugin;
    private final Gson gson;

    public MigrationsHandler(PhoenixCrates plugin) {
        this.plugin = plugin;
        this.gson = new Gson();
    }

    public void runMigrations(List<PluginMigration> migrations) {
        // Sorts the caller's list in place, so it must be a modifiable list.
        migrations.sort(Comparator.comparingInt(PluginMigration::getCurrentId));

        // This is -1 when the file is missing, and 0 when the file exists but has no stored value.
        int currentMigration = getCurrentMigrationFromFile();

        // A freshly created folder means there is no older data to convert. For example, if the
        // file is missing (-1) and migrations 1 and 2 exist, nothing runs and 2 is saved.
        boolean ignoreMigrations = plugin.isPluginFolderCreatedOnEnable();

        boolean migrationsExecuted = false;
        for (PluginMigration migration : migrations) {
            int migrationId = migration.getCurrentId();
            // Ids at or below the stored value were handled on an earlier start and are passed
            // over.
            if(migrationId > currentMigration) {
                if(!ignoreMigrations) {
                    try {
                        migration.getAction().accept(plugin);
                        migrationsExecuted = true;
                        plugin.getLogger().info("Migration #" + migrationId + " executed successfully.");
                    } catch (Exception e) {
                        plugin.getLogger().severe("Error executing migration " + migrationId + ": " + e.getMessage());
                    }
                }
                // This advances even when execution was skipped or failed, which keeps the saved
                // value at the highest id seen.
                currentMigration = migrationId;
            }

        }

        if(!migrationsExecuted) {
            plugin.getLogger().info("No migrations to run.");
        }
        // The value is written on every call, even when it did not change.
        saveCurrentMigrationToFile(currentMigration);
    }

    private int getCurrentMigrationFromFile() {
        File configFile = new File(plugin.getDataFolder(), "migrations.json");
        if (!configFile.exists()) {
            return -1;  // If the file doesn't exist, we assume no migrations have been run.
        }

        try (FileReader reader = new FileReader(configFile)) {
            JsonObject jsonObject = gson.fromJson(reader, JsonObject.class);
            if (jsonObject != null && jsonObject.has("currentMigration")) {
                return jsonObject.get("currentMigration").getAsInt();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // A value of 0 still lets every migration numbered 1 or higher run.
        return 0;
    }

    private void saveCurrentMigrationToFile(int currentMigration) {
        File configFile = new File(plugin.getDataFolder(), "migrations.json");
        if (!configFile.exists()) {
            try {
                if(!configFile.getParentFile().exists()) {
                    configFile.getParentFile().mkdirs();
                }
                configFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
        }

        // FileWriter truncates the file, so the stored object is fully replaced each time.
        try (FileWriter writer = new FileWriter(configFile)) {
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("currentMigration", currentMigration);
            gson.toJson(jsonObject, writer);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @AllArgsConstructor
    @Getter
    @Setter
    public static class PluginMigration<T extends ServerPlugin> {
        private final int currentId;
        private MigrationConsumer<T> action;
    }
    /**
     * This differs from a plain Consumer in that it allows checked exceptions, which the handler
     * catches and logs.
     */
    public interface MigrationConsumer<T> {
        void accept(T plugin) throws Exception;
    }
}
