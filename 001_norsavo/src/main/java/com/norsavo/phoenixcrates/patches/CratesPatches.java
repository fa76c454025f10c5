/*
 * Registers a series of data migrations in onLoad, each a lambda passed to addPatch under a
 * numeric or string id. Every patch reads YAML files from the plugin's data folder with Bukkit's
 * YamlConfiguration, edits keys in memory and saves back to the same file. The patches share no
 * state apart from those files. They cover messages.yml and the English translation file, the
 * crates folder, the translations folder and the menus folder. When the file or folder a patch
 * targets is absent, that patch does nothing.
 */
package com.norsavo.phoenixcrates.patches;

import com.norsavo.phoenixcrates.Crates;
import com.norsavo.phoenixcrates.PhoenixCrates;
import com.norsavo.phoenixcrates.managers.crates.guaranteedrewards.GuaranteedRewardType;
import com.norsavo.phoenixcrates.sdk.api.locales.Locale;
import com.norsavo.phoenixcrates.sdk.core.locales.resources.TranslatableFile;
import com.norsavo.phoenixcrates.sdk.core.patcher.PluginPatcher;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;
import java.util.NavigableMap;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;

public class CratesPatches extends PluginPatcher<PhoenixCrates> {
    public CratesPatches(PhoenixCrates plugin) {
        super(plugin);
    }

    @Override
    public void onLoad() {
        // Copies values the server has set in messages.yml into the data-folder English
        // translation file, using the keys from fetchTranslations on the English TranslatableFile
        // as the list of keys to look for.
        addPatch(1L, () -> {
            File messagesFile = new File(plugin.getDataFolder(), "messages.yml");

            if (messagesFile.exists()) {
                TranslatableFile file = new TranslatableFile(plugin, Locale.ENGLISH, "translations/translations.en.yml");
                NavigableMap<String, String[]> translations = file.fetchTranslations();

                File targetFile = new File(plugin.getDataFolder(), "translations/translations.en.yml");
                YamlConfiguration target = YamlConfiguration.loadConfiguration(targetFile);
                YamlConfiguration messages = YamlConfiguration.loadConfiguration(messagesFile);
                boolean updateTargetYaml = false;

                for(Map.Entry<String, String[]> entry : translations.entrySet()) {
                    // Keys under editor are never copied, even if messages.yml has them.
                    if(entry.getKey().startsWith("editor"))
                        continue;

                    Object object = messages.get(entry.getKey());

                    // Fallback for label keys: replace swaps every occurrence, so labels.open is
                    // looked up as words.open.
                    if(object == null && entry.getKey().startsWith("labels"))
                        object = messages.get(entry.getKey().replace("labels", "words"));

                    // Found values land under the en root, e.g. key labels.open is written to
                    // en.labels.open.
                    if(object != null) {
                        target.set("en." + entry.getKey(), object);
                        updateTargetYaml = true;
                    }
                }

                if(updateTargetYaml) target.save(targetFile);
                // The target is saved only when at least one value was copied, but messages.yml is
                // renamed to old_messages.yml either way, so a later run of this lambda skips the
                // whole block.
                messagesFile.renameTo(new File(plugin.getDataFolder(), "old_messages.yml"));
            }
        });

        // Clears the items list of each reward whose virtual flag is true in every crate file; a
        // missing flag reads as false, so those rewards keep their items.
        addPatch(2L, () -> {
            File dataFolder = new File(plugin.getDataFolder(), "crates");
            if (dataFolder.exists()) {
                File[] files = dataFolder.listFiles((dir, name) -> name.endsWith(".yml"));
                if (files != null) {
                    for (File file : files) {
                        YamlConfiguration config = YamlConfiguration.loadConfiguration(file);
                        if (config.contains("rewards")) {
                            for (String key : config.getConfigurationSection("rewards").getKeys(false)) {
                                if (config.getBoolean("rewards." + key + ".virtual"))
                                    config.set("rewards." + key + ".items", new ArrayList<>());
                            }
                            // Any file with a rewards key is saved even when no reward changed; a
                            // save failure is logged and the loop goes on to the next file.
                            try {
                                config.save(file);
                            } catch (IOException e) {
                                Crates.getLogger().error("Error running patch", e);
                            }
                        }
                    }
                }
            }
        });

        // Deletes the crate-key-taken message from every translation file.
        addPatch(3L, () -> {
            File translationsFolder = new File(plugin.getDataFolder(), "translations");

            if(translationsFolder.exists()) {
                File[] files = translationsFolder.listFiles((dir, name) -> name.endsWith(".yml"));
                // A null listing ends the whole patch, not just this branch.
                if(files == null) return;
                for(File file : files) {
                    YamlConfiguration config = YamlConfiguration.loadConfiguration(file);
                    // The language code comes from the file name: translations.en.yml gives en,
                    // which is the root section each message key sits under.
                    String lang = file.getName().replace("translations.", "").replace(".yml", "");
                    if(config.contains(lang+".crate-key-taken"))
                        config.set(lang+".crate-key-taken", null);
                    // Each file is rewritten even when the key was absent.
                    config.save(file);
                }
            }
        });

        // Same pass as the previous patch, removing editor.crate.delete.description instead.
        addPatch("2025.05.16-10:16", () -> {
            File translationsFolder = new File(plugin.getDataFolder(), "translations");

            if(translationsFolder.exists()) {
                File[] files = translationsFolder.listFiles((dir, name) -> name.endsWith(".yml"));
                if(files == null) return;
                for(File file : files) {
                    YamlConfiguration config = YamlConfiguration.loadConfiguration(file);
                    String lang = file.getName().replace("translations.", "").replace(".yml", "");
                    if(config.contains(lang+".editor.crate.delete.description"))
                        config.set(lang+".editor.crate.delete.description", null);
                    config.save(file);
                }
            }
        });

        // Strips reward.unlocked and reward.locked from every menu file; setting null removes a
        // key and has no effect when the key is missing.
        addPatch("2025.05.21-19:58", () -> {
            File menusFolder = new File(plugin.getDataFolder(), "menus");

            if(menusFolder.exists()) {
                File[] files = menusFolder.listFiles((dir, name) -> name.endsWith(".yml"));
                if(files == null) return;
                for(File file : files) {
                    YamlConfiguration config = YamlConfiguration.loadConfiguration(file);
                    config.set("reward.unlocked", null);
                    config.set("reward.locked", null);
                    config.save(file);
                }
            }
        });

        // Moves each crate's milestone rewards into its normal rewards section as guaranteed-win
        // entries and records the crate's guaranteed reward type.
        addPatch("2025.05.22-16:06", () -> {
            File cratesFolder = new File(plugin.getDataFolder(), "crates");

            if(cratesFolder.exists()) {
                File[] files = cratesFolder.listFiles((dir, name) -> name.endsWith(".yml"));
                if(files == null) return;

                for(File file : files) {
                    YamlConfiguration config = YamlConfiguration.loadConfiguration(file);
                    String milestoneType = config.getString("current-milestone");
                    if(milestoneType == null)
                        milestoneType = "disabled";

                    // A missing or unrecognised current-milestone value, matched
                    // case-insensitively, maps to DISABLED.
                    GuaranteedRewardType type = GuaranteedRewardType.DISABLED;
                    switch(milestoneType.toLowerCase()) {
                    case "sequential":
                        type = GuaranteedRewardType.SEQUENTIAL;
                        break;
                    case "repetitive":
                        type = GuaranteedRewardType.REPETITIVE;
                        break;
                    }
                    config.set("guaranteed-reward-type", type.name());

                    // The counter ends at the highest numeric reward key, or -1 when none parse,
                    // and non-numeric keys are skipped; with keys 1, 2 and 5 it ends at 5.
                    int counter = -1;
                    for(String key : config.getConfigurationSection("rewards").getKeys(false))
                        try {
                            counter = Math.max(counter, Integer.parseInt(key));
                        } catch(Exception ignored) {}

                    // Only milestones under the chosen type are moved, e.g. milestones.sequential
                    // for SEQUENTIAL, while DISABLED reads milestones.disabled.
                    String milestoneRewardsKey = "milestones." + type.name().toLowerCase();

                    ConfigurationSection milestonesSection = config.getConfigurationSection(milestoneRewardsKey);
                    if(milestonesSection != null) {
                        for(String key : milestonesSection.getKeys(false)) {
                            String milestoneSectionKey = milestoneRewardsKey + "." + key;
                            int milestone = config.getInt(milestoneSectionKey + ".milestone");
                            // Zero, negative or missing milestone values all become -1.
                            if(milestone <= 0)
                                milestone = -1;

                            ConfigurationSection oldSection = config.getConfigurationSection(milestoneSectionKey + ".reward");
                            // Entries without a reward subsection are left in place.
                            if(oldSection == null)
                                continue;

                            // Pre-increment gives each moved reward the next free number, so with
                            // counter 5 the first becomes rewards.6 and the next rewards.7.
                            ConfigurationSection newSection = config.createSection("rewards." + ++counter);
                            // A deep key walk copies every nested path of the old reward into the
                            // new section.
                            for(String subKey : oldSection.getKeys(true)) {
                                newSection.set(subKey, oldSection.get(subKey));
                            }

                            // guaranteed-win takes the milestone count and percentage is forced to
                            // 0; the old milestone entry is then removed.
                            newSection.set("guaranteed-win", milestone);
                            newSection.set("percentage", 0);

                            config.set(milestoneSectionKey, null);
                        }
                    }

                    config.save(file);
                }
            }
        });
    }
}
