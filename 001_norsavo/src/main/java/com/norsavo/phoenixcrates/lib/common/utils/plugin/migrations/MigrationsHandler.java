/*
 * Runs numbered plugin migrations and records progress in migrations.json in the plugin's data
 * folder. runMigrations reads the last recorded id, walks the given list in order, runs each
 * migration whose id is above that value, and then writes the highest id reached back to the file.
 * When the file is missing, the newest id is recorded without running anything. PluginMigration
 * subclasses carry the id and the work, and LegacyMigration wraps a MigrationConsumer.
 */
package com.norsavo.phoenixcrates.lib.common.utils.plugin.migrations;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

public class MigrationsHandler {

    /**
     * Convenience entry point that builds a handler for the plugin and runs the list once.
     */
    public static void runMigrations(JavaPlugin plugin, List<PluginMigration> migrations) {
        new MigrationsHandler(plugin).runMigrations(migrations);
    }

    private final JavaPlugin plugin;
    private final Gson gson;

    public MigrationsHandler(JavaPlugin plugin) {
        this.plugin = plugin;
        this.gson = new Gson();
    }

    public void runMigrations(List<PluginMigration> migrations) {
        long currentMigration = getCurrentMigrationFromFile();
        plugin.getLogger().info("Current migration: #" + currentMigration);

        // Sem arquivo de migrações: apenas registra o último id, sem executar nada
        boolean ignoreMigrations = currentMigration < 0;

        boolean migrationsExecuted = false;
        for(PluginMigration migration : migrations) {
            long migrationId = migration.getCurrentId();

            // The list needs ascending ids because currentMigration rises as the loop goes, so a
            // lower id after a higher one is skipped. Example: the file holds 3 and the ids are 2,
            // 4, 5. Id 2 is skipped, 4 and 5 run, and 5 is saved.
            if(migrationId > currentMigration) {
                if(!ignoreMigrations) {
                    try {
                        migration.accept(plugin);
                        migrationsExecuted = true;
                        plugin.getLogger().info("Migration #" + migrationId + " executed successfully.");
                    } catch (Exception e) {
                        plugin.getLogger().severe("Error executing migration " + migrationId + ": " + e.getMessage());
                    }
                }

                // The id is recorded whether the migration succeeded, threw, or was ignored, so
                // the next run does not attempt it again.
                currentMigration = migrationId;
            }
        }

        if(!migrationsExecuted) {
            plugin.getLogger().info("No migrations to run.");
        }
        // The id is saved even when nothing ran. With no file and an empty list this writes -1, so
        // the next run is again treated as having no file.
        saveCurrentMigrationToFile(currentMigration);
    }

    // Método para pegar o valor de 'currentMigration' no arquivo JSON
    private long getCurrentMigrationFromFile() {
        File configFile = new File(plugin.getDataFolder(), "migrations.json");
        if (!configFile.exists()) {
            plugin.getLogger().info("Migrations file not founded.");
            return -1;  // Retorna -1 quando o arquivo não existe
        }

        try (FileReader reader = new FileReader(configFile)) {
            JsonObject jsonObject = gson.fromJson(reader, JsonObject.class);
            // A null document or a missing key falls through to 0, which makes every migration
            // with a positive id eligible.
            if (jsonObject != null && jsonObject.has("currentMigration")) {
                return jsonObject.get("currentMigration").getAsLong();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return 0;  // Retorna 0 caso não consiga ler o valor do arquivo
    }

    // Método para salvar o valor de 'currentMigration' no arquivo JSON
    private void saveCurrentMigrationToFile(long currentMigration) {
        File configFile = new File(plugin.getDataFolder(), "migrations.json");
        if (!configFile.exists()) {
            try {
                configFile.createNewFile();  // Cria o arquivo se ele não existir
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
        }

        // FileWriter truncates the file, so its contents are replaced by a single currentMigration
        // property.
        try (FileWriter writer = new FileWriter(configFile)) {
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("currentMigration", currentMigration);
            gson.toJson(jsonObject, writer);  // Salva o JSON com o novo valor de 'currentMigration'
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Base type for one migration. The id fixed at construction decides its order, and accept does
     * the work; any exception it throws is caught and logged by runMigrations.
     */
    public static abstract class PluginMigration<T extends JavaPlugin> {
        private final long currentId;

        public abstract void accept(T plugin) throws Exception;

        public long getCurrentId() {
            return currentId;
        }

        public PluginMigration(long currentId) {
            this.currentId = currentId;
        }
    }

    /**
     * Adapts a MigrationConsumer to PluginMigration; the action can be swapped through setAction.
     */
    @Deprecated
    public static class LegacyMigration<T extends JavaPlugin> extends PluginMigration<T> {
        private MigrationConsumer<T> action;

        public LegacyMigration(long currentId, MigrationConsumer<T> action) {
            super(currentId);
            this.action = action;
        }

        @Override
        public void accept(T plugin) throws Exception {
            action.accept(plugin);
        }

        public void setAction(MigrationConsumer<T> action) {
            this.action = action;
        }

        public MigrationConsumer<T> getAction() {
            return action;
        }
    }

    /**
     * Like Consumer, but allowed to throw checked exceptions.
     */
    public interface MigrationConsumer<T> {
        void accept(T arg) throws Exception;
    }

}
