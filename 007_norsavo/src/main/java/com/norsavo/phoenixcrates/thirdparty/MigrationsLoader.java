/*
 * Defines the plugin's data migrations and appends them to a list for MigrationsHandler to run.
 * Migration 1 copies values from an old "messages.yml" into the English translations file and then
 * renames the old file. Migration 2 empties the item lists of virtual rewards in every crate YAML
 * file.
 */
package com.norsavo.phoenixcrates.thirdparty;

import com.norsavo.phoenixcrates.PhoenixCrates;
import com.norsavo.phoenixcrates.lib.common.utils.translation.TranslatableFile;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;

import org.bukkit.configuration.file.YamlConfiguration;

public class MigrationsLoader {

    public static void loadMigrations(List<MigrationsHandler.PluginMigration> migrations) {
        // Exits silently when there is no legacy file, so an install without one records the id
        // and continues.
        migrations.add(new MigrationsHandler.PluginMigration<PhoenixCrates>(1, plugin -> {
            File messagesFile = new File(plugin.getDataFolder(), "messages.yml");

            if(!messagesFile.exists()) {
                return;
            }

            // Only the keys of the fetched map are used, as the set of translation paths to look
            // up in the old file.
            TranslatableFile file = new TranslatableFile(plugin.getOriginal(), "en", "translations/translations.en.yml");
            NavigableMap<String, String[]> translations = file.fetchTranslations();

            File targetFile = new File(plugin.getDataFolder(), "translations/translations.en.yml");

            YamlConfiguration target = YamlConfiguration.loadConfiguration(targetFile);
            YamlConfiguration messages = YamlConfiguration.loadConfiguration(messagesFile);

            boolean updateTargetYaml = false;

            for ( Map.Entry<String, String[]> entry : translations.entrySet()) {
                // Editor keys are never copied.
                if(entry.getKey().startsWith("editor")) continue;

                Object object = messages.get(entry.getKey());

                // Keys under "labels" fall back to the old "words" name. For example, "labels.x"
                // is looked up as "words.x". replace changes every occurrence of "labels" in the
                // key.
                if(object == null && entry.getKey().startsWith("labels"))
                    object = messages.get(entry.getKey().replace("labels", "words"));

                if(object == null) continue;

                // Values are nested under "en.", so "labels.x" becomes "en.labels.x" in the target
                // file.
                target.set("en." + entry.getKey(), object);
                updateTargetYaml = true;
            }

            if(updateTargetYaml) {
                target.save(targetFile);
            }

            // Renaming moves the legacy file aside, so this migration's early return applies if it
            // is ever reached again.
            messagesFile.renameTo(new File(plugin.getDataFolder(), "old_messages.yml"));
        }));

        migrations.add(new MigrationsHandler.PluginMigration<PhoenixCrates>(2, plugin -> {
            // Clears the item list of every virtual reward in the crate files
            File dataFolder = new File(plugin.getDataFolder(), "crates");
            if(dataFolder.exists()) {
                // listFiles returns null if the folder cannot be read, which the next check guards
                // against.
                File[] files = dataFolder.listFiles((dir, name) -> name.endsWith(".yml"));
                if(files != null) {
                    for ( File file : files) {
                        YamlConfiguration config = YamlConfiguration.loadConfiguration(file);
                        if (config.contains("rewards")) {
                            for (String key : config.getConfigurationSection("rewards").getKeys(false)) {
                                // getBoolean yields false when the flag is absent, so only rewards
                                // explicitly marked virtual are emptied.
                                if(config.getBoolean("rewards." + key + ".virtual")) {
                                    config.set("rewards." + key + ".items", new ArrayList<>());
                                }
                            }
                            try {
                                // Each file with a rewards section is saved, even when none of its
                                // rewards are virtual.
                                config.save(file);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }));
    }
}
