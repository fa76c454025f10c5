/*
 * Runs a series of one-off migrations over the plugin's YAML data folder: old messages into
 * translation files, crate, key and menu files, hologram style, and custom items from a central
 * store. onLoad only hands each migration to the inherited addPatch under a numeric or string id.
 * Most migrations list the crates folder's .yml files, load each with YamlConfiguration, rewrite
 * some paths and save it back in place. The private helpers serve the last two migrations, and
 * translationPatch turns a per-language edit into a runner over every translation file.
 */
package com.norsavo.phoenixcrates.patches;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.norsavo.phoenixcrates.Crates;
import com.norsavo.phoenixcrates.PhoenixCrates;
import com.norsavo.phoenixcrates.api.reward.GuaranteedRewardType;
import com.norsavo.phoenixcrates.api.sdk.locales.Locale;
import com.norsavo.phoenixcrates.lib.common.utils.utility.BukkitUtil;
import com.norsavo.phoenixcrates.managers.crates.hologram.HologramProperties;
import com.norsavo.phoenixcrates.sdk.core.locales.resources.TranslatableFile;
import com.norsavo.phoenixcrates.sdk.core.patcher.PluginPatcher;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.val;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.ItemStack;

/**
 * Every migration reads and writes files under plugin.getDataFolder(), and the runners may throw
 * IOException, so most saves are not wrapped in try blocks.
 */
public class CratesPatches extends PluginPatcher<PhoenixCrates> {

    /**
     * Name of the central custom-item file in the data folder. The folder scan ignores it, and it
     * is moved into backups once its items have been copied out.
     */
    private static final String LEGACY_STORAGE_FILE = "internal_storage.yml";
    /**
     * Section in which each crate, key or add-on file keeps its own copied items. Paths under it
     * are skipped when looking for references, so a stored item's own material never counts as a
     * reference.
     */
    private static final String STORAGE_SECTION = "internal-storage";
    private static final String STORAGE_ITEMS = STORAGE_SECTION + ".items";
    private static final String MATERIAL_KEY = "material";
    /**
     * Prefix on a material value that points at a stored item. It is matched case-insensitively
     * and cut off to get the id, e.g. "CUSTOM:ruby" gives "ruby".
     */
    private static final String CUSTOM_PREFIX = "custom:";

    /**
     * Top-level subfolders of the data folder whose files are left out of the item scan. Only the
     * first path segment below the data folder is compared.
     */
    private static final Set<String> SKIPPED_FOLDERS = Sets.newHashSet(
            "backups", "translations", "menus", "addons", "debug_output"
    );

    public CratesPatches(PhoenixCrates plugin) {
        super(plugin);
    }

    /**
     * Registers every migration with its id. The lambdas are only passed to addPatch here and are
     * not called in this method.
     */
    @Override
    public void onLoad() {
        // Copies every non-editor translation key found in the old messages.yml into the English
        // translation file under "en.", then renames messages.yml to old_messages.yml.
        addPatch(1L, () -> {
            File messageFile = new File(plugin.getDataFolder(), "messages.yml");
            if (!messageFile.exists()) return;
            // The TranslatableFile supplies the set of known keys. The same file is then loaded
            // again as plain YAML so that values can be set and saved.
            val translationFile = new TranslatableFile(plugin, Locale.ENGLISH, "translations/translations.en.yml");
            val translations = translationFile.fetchTranslations();
            val translationFileYaml = new File(plugin.getDataFolder(), "translations/translations.en.yml");
            YamlConfiguration translationYaml = YamlConfiguration.loadConfiguration(translationFileYaml);
            YamlConfiguration messagesYaml = YamlConfiguration.loadConfiguration(messageFile);
            boolean shouldAffect = false;
            for (Map.Entry<String, String[]> key : translations.entrySet()) {
                if (key.getKey().startsWith("editor")) {
                    continue;
                }

                Object value = messagesYaml.get(key.getKey());
                // Old message files kept labels under "words", so a missing "labels.yes", for
                // example, is looked up as "words.yes".
                if (value == null && key.getKey().startsWith("labels")) {
                    value = messagesYaml.get(key.getKey().replace("labels", "words"));
                }

                if (value == null) {
                    continue;
                }

                translationYaml.set("en." + key.getKey(), value);
                shouldAffect = true;
            }
            // The translation file is written only when at least one value was copied, but
            // messages.yml is renamed in either case.
            if (shouldAffect) {
                translationYaml.save(translationFileYaml);
            }
            messageFile.renameTo(new File(plugin.getDataFolder(), "old_messages.yml"));
        });
        // Clears the items of every virtual reward
        addPatch(2L, () -> {
            // A missing crates folder, or a listing that returns null, ends the patch without
            // changes.
            File crateDirectory = new File(plugin.getDataFolder(), "crates");
            if (!crateDirectory.exists()) return;

            val crateFiles = crateDirectory.listFiles((dir, name) -> name.endsWith(".yml"));
            if (crateFiles == null) return;

            for (File file : crateFiles) {
                FileConfiguration fileConfig = YamlConfiguration.loadConfiguration(file);
                if (!fileConfig.contains("rewards")) continue;
                for (String rewardId : fileConfig.getConfigurationSection("rewards").getKeys(false)) {
                    // Only rewards with virtual set to true get an empty items list. Each crate
                    // file that has a rewards section is still saved.
                    if (!fileConfig.getBoolean("rewards." + rewardId + ".virtual")) continue;
                    fileConfig.set("rewards." + rewardId + ".items", new ArrayList<>());
                }
                try {
                    fileConfig.save(file);
                } catch (IOException e) {
                    // A failed save is logged and the loop continues with the next crate file.
                    Crates.getLogger().error("Error running patch", e);
                }
            }
        });
        // Removes the crate-key-taken translation
        addPatch(3L, translationPatch((config, language) -> {
            // The language comes from the file name through translationPatch, so
            // translations.en.yml is checked at "en.crate-key-taken".
            if (!config.contains(language + ".crate-key-taken")) return;
            config.set(language + ".crate-key-taken", null);
        }));
        // Removes the crate delete description translation
        addPatch("2025.05.16-10:16", translationPatch((config, language) -> {
            if (!config.contains(language + ".editor.crate.delete.description")) return;
            config.set(language + ".editor.crate.delete.description", null);
        }));
        // Removes the reward unlocked and locked entries from the menu files
        addPatch("2025.05.21-19:58", () -> {
            // Each menu file is loaded and saved even when neither path exists. Setting a missing
            // path to null changes nothing.
            File menuFolder = new File(plugin.getDataFolder(), "menus");
            if (!menuFolder.exists()) return;

            val menuFiles = menuFolder.listFiles((dir, name) -> name.endsWith(".yml"));
            if (menuFiles == null) return;

            for (File file : menuFiles) {
                FileConfiguration config = YamlConfiguration.loadConfiguration(file);
                config.set("reward.unlocked", null);
                config.set("reward.locked", null);
                config.save(file);
            }
        });

        // Converts the milestone setting into a guaranteed reward type and moves milestone rewards into the rewards section
        addPatch("2025.05.22-16:06", () -> {
            File crateDirectory = new File(plugin.getDataFolder(), "crates");
            if (!crateDirectory.exists()) return;

            val crateFiles = crateDirectory.listFiles((dir, name) -> name.endsWith(".yml"));
            if (crateFiles == null) return;

            for (File file : crateFiles) {
                FileConfiguration fileConfig = YamlConfiguration.loadConfiguration(file);
                // A missing current-milestone counts as disabled. Any value other than sequential
                // or repetitive, in any case, also falls through to DISABLED.
                String milestoneString = fileConfig.getString("current-milestone");
                if (milestoneString == null) {
                    milestoneString = "disabled";
                }

                GuaranteedRewardType type = GuaranteedRewardType.DISABLED;
                switch (milestoneString.toLowerCase()) {
                    case "sequential":
                        type = GuaranteedRewardType.SEQUENTIAL;
                        break;
                    case "repetitive":
                        type = GuaranteedRewardType.REPETITIVE;
                        break;
                }

                fileConfig.set("guaranteed-reward-type", type.name());
                // Now we change from milestone system to regular reward system, migrating it
                int counter = -1;

                // counter becomes the highest numeric reward key and stays -1 without one.
                // Non-numeric keys are ignored. With keys 0, 1, 5 and "bonus" it is 5, so migrated
                // milestones become rewards 6, 7 and so on; with no rewards they start at 0.
                val rewardSection = fileConfig.getConfigurationSection("rewards");
                if (rewardSection != null) {
                    for (String key : rewardSection.getKeys(false)) {
                        try {
                            counter = Math.max(counter, Integer.parseInt(key));
                        } catch (Exception ignored) {
                        }
                    }
                }

                // Only the milestone list named after the chosen type is migrated. For DISABLED
                // the path read is "milestones.disabled".
                String path = "milestones." + type.name().toLowerCase();
                ConfigurationSection milestoneSection = fileConfig.getConfigurationSection(path);
                if (milestoneSection != null) {
                    for (String key : milestoneSection.getKeys(false)) {
                        String newPath = path + "." + key;
                        int milestone = fileConfig.getInt(newPath + ".milestone");
                        // A milestone of zero or less, including a missing one read as 0, is
                        // stored as -1.
                        if (milestone <= 0) {
                            milestone = -1;
                        }
                        // Milestone entries without a reward section are skipped and use up no
                        // reward id.
                        ConfigurationSection oldRewardSection = fileConfig.getConfigurationSection(newPath + ".reward");
                        if (oldRewardSection == null) continue;
                        counter++;
                        // getKeys(true) walks every nested path, so the whole old reward tree is
                        // copied into the new numbered reward.
                        ConfigurationSection section = fileConfig.createSection("rewards." + counter);
                        for (String configKey : oldRewardSection.getKeys(true)) {
                            section.set(configKey, oldRewardSection.get(configKey));
                        }
                        // The new reward gets guaranteed-win set to the milestone number and
                        // percentage set to 0.
                        section.set("guaranteed-win", milestone);
                        section.set("percentage", 0);
                        // Only the migrated milestone entry is cleared; the milestones section
                        // itself is left in the file.
                        fileConfig.set(newPath, null);
                    }
                }
                fileConfig.save(file);
            }
        });

        // Moves each crate's key into its own file in the keys folder
        addPatch("2025.06.25-17:25", () -> {
            // The keys folder is created before checking whether any crates exist.
            File crateDirectory = new File(plugin.getDataFolder(), "crates");
            File keysFolder = new File(plugin.getDataFolder(), "keys");
            if (!keysFolder.exists()) {
                keysFolder.mkdirs();
            }

            if (!crateDirectory.exists()) return;

            val crateFiles = crateDirectory.listFiles((dir, name) -> name.endsWith(".yml"));
            if (crateFiles == null) return;

            for (File file : crateFiles) {
                FileConfiguration fileConfig = YamlConfiguration.loadConfiguration(file);
                String crateId = fileConfig.getString("identifier");
                ConfigurationSection keySection = fileConfig.getConfigurationSection("key");
                // The key file name comes from the crate identifier, e.g. "vote" gives
                // keys/key_vote.yml. Loading a file that does not exist yet yields an empty
                // configuration.
                File key = new File(keysFolder, "key_" + crateId + ".yml");
                FileConfiguration keyConfig = YamlConfiguration.loadConfiguration(key);
                keyConfig.set("identifier", crateId);
                // When missing from the old key section, enabled and glow default to true and
                // virtual defaults to false.
                keyConfig.set("enabled", keySection.getBoolean("enabled", true));
                // The display name is taken from the stored item stack, and the raw item value is
                // also copied unchanged.
                keyConfig.set("display-name", BukkitUtil.extractName(keySection.getItemStack("item", null)));
                keyConfig.set("virtual", keySection.getBoolean("virtual", false));
                keyConfig.set("glow", keySection.getBoolean("glow", true));
                keyConfig.set("item", keySection.get("item"));
                keyConfig.save(key);
                // The crate loses its key section but keeps key-required, which mirrors the old
                // enabled flag, and lists its own id as its only linked key.
                fileConfig.set("key", null);
                fileConfig.set("key-required", keySection.getBoolean("enabled", true));
                fileConfig.set("linked-keys-ids", Lists.newArrayList(crateId));
                fileConfig.save(file);
            }
        });

        // Runs no migration and only logs a warning.
        addPatch("2025.07.04-15:58", () -> {
            plugin.getLogger().warn("Testing patch and backup system");
        });

        // Removes the plans section and one editor description from every translation file, each
        // only when present.
        addPatch("2025.09.11-12:32", translationPatch((config, language) -> {
            if (config.contains(language + ".plans")) {
                config.set(language + ".plans", null);
            }

            if (config.contains(language + ".editor.edit-opening-animation.select-phase.description")) {
                config.set(language + ".editor.edit-opening-animation.select-phase.description", null);
            }
        }));

        // Packs the hologram line list into one data string. Lines "&aHello" and "World" become
        // "INTERNAL;{[&aHello;World]}", and an empty list gives "INTERNAL;{[]}".
        addPatch("2025.11.06-16:01", () -> {
            File crateDirectory = new File(plugin.getDataFolder(), "crates");
            File keysFolder = new File(plugin.getDataFolder(), "keys");
            if (!keysFolder.exists()) {
                keysFolder.mkdirs();
            }

            if (!crateDirectory.exists()) return;

            val crateFiles = crateDirectory.listFiles((dir, name) -> name.endsWith(".yml"));
            if (crateFiles == null) return;

            for (File file : crateFiles) {
                FileConfiguration fileConfig = YamlConfiguration.loadConfiguration(file);
                // Crates without hologram.lines are left unsaved, so running this again on
                // converted files changes nothing.
                if (!fileConfig.contains("hologram.lines")) continue;
                List<String> lines = fileConfig.getStringList("hologram.lines");

                fileConfig.set("hologram.lines", null);
                fileConfig.set("hologram.data", "INTERNAL;{[" + String.join(";", lines) + "]}");
                fileConfig.save(file);
            }
        });

        addPatch("2026.08.25-18:20", () -> {
            File templatesFile = new File(plugin.getDataFolder(), "templates.yml");
            if (!templatesFile.exists()) return;

            // The hologram style values in templates.yml applied to every crate at once.
            // They are copied into each crate file so that each crate has its own style.
            YamlConfiguration templates = YamlConfiguration.loadConfiguration(templatesFile);
            Map<String, Object> style = new LinkedHashMap<>();
            // Each default applies only when templates.yml lacks the value. The style map is read
            // once and the same values go to every crate.
            style.put("line-gap", templates.getDouble("hologram.line-gap", 0.3));
            style.put("billboard", templates.getString("hologram.billboard", HologramProperties.DEFAULT_BILLBOARD.name()));
            style.put("text-opacity", templates.getInt("hologram.text-opacity", 255));
            style.put("see-through", templates.getBoolean("hologram.see-through", false));
            style.put("shadow", templates.getBoolean("hologram.shadow", true));
            style.put("background-color", templates.getString("hologram.background-color", "0,0,0,0"));
            style.put("scale", templates.getDouble("hologram.scale", 1.0));

            File crateDirectory = new File(plugin.getDataFolder(), "crates");
            int migrated = 0;
            if (crateDirectory.exists()) {
                val crateFiles = crateDirectory.listFiles((dir, name) -> name.endsWith(".yml"));
                if (crateFiles != null) {
                    for (File file : crateFiles) {
                        FileConfiguration config = YamlConfiguration.loadConfiguration(file);
                        // Crates without a hologram section are neither changed nor counted.
                        if (!config.contains("hologram")) continue;
                        // Only add what is missing, so a crate that was already styled keeps its own look.
                        for (Map.Entry<String, Object> entry : style.entrySet()) {
                            String path = "hologram." + entry.getKey();
                            if (!config.contains(path)) {
                                config.set(path, entry.getValue());
                            }
                        }
                        // A crate with a hologram section is saved and counted even when it
                        // already had every style value.
                        config.save(file);
                        migrated++;
                    }
                }
            }

            // Delete templates.yml once its values have been carried over, and warn if that fails.
            if (templatesFile.delete()) {
                // The count in both messages is the number of crate files with a hologram section
                // that were saved.
                plugin.getLogger().info("Hologram style moved from templates.yml into " + migrated
                        + " crate(s), each crate now owns its own style in the editor. templates.yml was removed.");
            } else {
                plugin.getLogger().warn("Hologram style moved from templates.yml into " + migrated
                        + " crate(s), but templates.yml could not be deleted. It is no longer read and can be removed by hand.");
            }
        });

        addPatch("2026.10.12-18:00", () -> {
            File crateDirectory = new File(plugin.getDataFolder(), "crates");
            // There is no existence check here. File.listFiles returns null when the folder is
            // missing, and the null check then ends the patch.
            val crateFiles = crateDirectory.listFiles((dir, name) -> name.endsWith(".yml"));
            if (crateFiles == null) return;

            int restored = 0;
            for (File file : crateFiles) {
                FileConfiguration fileConfig = YamlConfiguration.loadConfiguration(file);
                String displayName = fileConfig.getString("display-name");
                // A crate is rebuilt only when it has a display name and either has no item or its
                // item is the example placeholder. An item value that is not a section makes the
                // helper return false, so that crate is skipped.
                if (displayName == null || displayName.isEmpty()) continue;
                if (fileConfig.contains("item") && !isPlaceholderCrateItem(fileConfig.getConfigurationSection("item"))) {
                    continue;
                }

                // Recreate the material item with the crate's own name
                fileConfig.set("item", null);
                // Clearing the item first drops its old lore. The material comes from
                // block-material, or CHEST when that is missing.
                fileConfig.set("item.material", fileConfig.getString("block-material", "CHEST"));
                fileConfig.set("item.display-name", displayName);
                fileConfig.save(file);
                restored++;
            }

            // Nothing is logged when no crate was restored.
            if (restored > 0) {
                plugin.getLogger().info("Restored the name of " + restored
                        + " crate(s) that had no crate item and showed the example name instead.");
            }
        });

        // Inline custom items into the crate, key and add-on yml files that use them,
        // and move the centralized file into the backups folder.
        addPatch("2026.10.20-17:00", this::moveLegacyItemStorageIntoFiles);

        // Drop 0% rewards that can never be won, together with their orphaned custom items.
        addPatch("2026.10.22-21:30", this::removeDeadPercentageRewards);
    }

    /**
     * Removes the rewards of every random-mode crate that can never be obtained: the 0% ones
     * without a guaranteed win or commands, whose configured items all share the material
     * of their display item.
     */
    private void removeDeadPercentageRewards() throws IOException {
        // A missing crates folder makes listFiles return null, which ends the migration.
        File crateDirectory = new File(plugin.getDataFolder(), "crates");
        File[] crateFiles = crateDirectory.listFiles((dir, name) -> name.endsWith(".yml"));
        if (crateFiles == null) return;

        for (File file : crateFiles) {
            YamlConfiguration config = YamlConfiguration.loadConfiguration(file);
            ConfigurationSection rewards = config.getConfigurationSection("rewards");
            if (rewards == null) continue;
            // A missing rewards-mode counts as RANDOM. Crates in any other mode keep all their
            // rewards.
            if (!"RANDOM".equalsIgnoreCase(config.getString("rewards-mode", "RANDOM"))) continue;

            // survivors keeps the remaining rewards as flattened maps in their original key order.
            // orphaned collects the custom ids that removed rewards referenced.
            List<Map<String, Object>> survivors = new ArrayList<>();
            Set<String> orphaned = new LinkedHashSet<>();
            for (String id : rewards.getKeys(false)) {
                ConfigurationSection reward = rewards.getConfigurationSection(id);
                if (reward == null) continue;
                if (isDeadPercentageReward(reward)) {
                    orphaned.addAll(customReferences(reward));
                    continue;
                }
                survivors.add(flatten(reward));
            }

            // For example, five reward keys with three survivors give removed = 2. A crate with
            // nothing removed is not saved.
            int removed = rewards.getKeys(false).size() - survivors.size();
            if (removed == 0) continue;

            // Rebuild the rewards section with consecutive ids
            config.set("rewards", null);
            // Survivors are renumbered from 0, so old ids 0, 2 and 4 become 0, 1 and 2. Dotted
            // keys from flatten recreate the nested sections on set.
            for (int i = 0; i < survivors.size(); i++) {
                ConfigurationSection reward = config.createSection("rewards." + i);
                for (Map.Entry<String, Object> entry : survivors.get(i).entrySet()) {
                    if (entry.getValue() == null) {
                        // An empty section, flatten() remembers them so they survive
                        reward.createSection(entry.getKey());
                    } else {
                        reward.set(entry.getKey(), entry.getValue());
                    }
                }
            }

            // Drop the orphaned items too, but never one a surviving reward still references
            orphaned.removeAll(customReferences(config));
            // Only the remaining ids are deleted from internal-storage.items.
            for (String id : orphaned) {
                config.set(STORAGE_ITEMS + "." + id, null);
            }

            config.save(file);
            plugin.getLogger().info("Removed " + removed + " reward(s) from " + file.getName()
                    + " that could never be won (0% chance, no commands, only their display item).");
        }
    }

    /**
     * A reward is dead only when every check passes: a percentage is set and is not above 0,
     * guaranteed-win is not above 0, none of the three command lists has entries, and a display
     * material exists that all configured items share.
     */
    private static boolean isDeadPercentageReward(ConfigurationSection reward) {
        if (!reward.contains("percentage") || reward.getDouble("percentage") > 0.0D) return false;
        // A reward with a guaranteed win is kept
        if (reward.getInt("guaranteed-win", -1) > 0) return false;
        // A reward that runs a command is kept
        if (!reward.getStringList("win-commands").isEmpty()
                || !reward.getStringList("commands").isEmpty()
                || !reward.getStringList("win-actions").isEmpty()) return false;

        // display-item takes precedence over item when choosing which material counts as the
        // display.
        String displayPath = reward.contains("display-item") ? "display-item" : "item";
        String displayMaterial = reward.getString(displayPath + ".material");
        // A reward with no display material is always kept.
        if (displayMaterial == null) return false;

        // Dead only if every configured item has the display item's material
        ConfigurationSection items = reward.getConfigurationSection(reward.contains("win-items") ? "win-items" : "items");
        // With neither win-items nor items the reward counts as dead. win-items takes precedence
        // over items when both exist.
        if (items == null) return true;
        for (String key : items.getKeys(false)) {
            // With display DIAMOND, items of diamond and DIAMOND leave the reward dead, while one
            // GOLD_INGOT, or an item with no material, keeps it.
            if (!displayMaterial.equalsIgnoreCase(items.getString(key + ".material"))) return false;
        }
        return true;
    }

    /** Returns the custom-item ids a section still points to with "custom:". */
    private static Set<String> customReferences(ConfigurationSection section) {
        // Keys are relative to the given section. Only keys named exactly material or ending in
        // ".material" count, so "items.0.material: custom:ruby" yields "ruby". The prefix is
        // matched in any case, and the id keeps its own case.
        Set<String> references = new LinkedHashSet<>();
        for (String key : section.getKeys(true)) {
            if (key.startsWith(STORAGE_SECTION + ".")) continue;
            if (!key.equals(MATERIAL_KEY) && !key.endsWith("." + MATERIAL_KEY)) continue;
            Object value = section.get(key);
            if (!(value instanceof String)) continue;
            if (!((String) value).toLowerCase().startsWith(CUSTOM_PREFIX)) continue;
            references.add(((String) value).substring(CUSTOM_PREFIX.length()));
        }
        return references;
    }

    /**
     * Flattens a section into path/value entries, keeping empty sections as null markers.
     */
    private static Map<String, Object> flatten(ConfigurationSection section) {
        // getKeys(true) returns both section paths and leaf paths. Leaves keep their values, and
        // section paths are dropped unless empty. For example, {a: {b: 1}, c: {}} gives a.b → 1
        // and c → null.
        Map<String, Object> result = new LinkedHashMap<>();
        for (String key : section.getKeys(true)) {
            Object value = section.get(key);
            if (!(value instanceof ConfigurationSection)) {
                result.put(key, value);
                continue;
            }
            // Non-empty sections are rebuilt from their children's paths, only empty ones need a marker
            if (((ConfigurationSection) value).getKeys(false).isEmpty()) {
                result.put(key, null);
            }
        }
        return result;
    }

    /**
     * Reads the items from the central storage file, then, for every scoped file, copies each item
     * that the file references through "custom:<id>" into that file's own internal-storage.items.
     * The central file is then moved into backups.
     */
    private void moveLegacyItemStorageIntoFiles() throws IOException {
        File legacyFile = new File(plugin.getDataFolder(), LEGACY_STORAGE_FILE);
        if (!legacyFile.exists()) {
            return;
        }

        ConfigurationSection legacyItems = YamlConfiguration.loadConfiguration(legacyFile)
                .getConfigurationSection("items");
        // A missing items section gives an empty map, so every reference is then reported as
        // missing. The map holds only the direct children of items.
        Map<String, Object> legacyValues = legacyItems == null ? new LinkedHashMap<>() : legacyItems.getValues(false);

        int copiedItems = 0;
        int changedFiles = 0;
        Set<String> missingItems = new LinkedHashSet<>();
        for (File file : findScopedFiles()) {
            YamlConfiguration config = YamlConfiguration.loadConfiguration(file);
            // Collect the references first and inline them all after the scan
            Map<String, ItemStack> referenced = new LinkedHashMap<>();
            boolean changed = false;
            for (String path : config.getKeys(true)) {
                if (path.startsWith(STORAGE_SECTION + ".")) {
                    continue;
                }
                if (!path.equals(MATERIAL_KEY) && !path.endsWith("." + MATERIAL_KEY)) {
                    continue;
                }

                Object materialValue = config.get(path);
                if (!(materialValue instanceof String)
                        || !((String) materialValue).toLowerCase().startsWith(CUSTOM_PREFIX)) {
                    continue;
                }

                String itemId = ((String) materialValue).substring(CUSTOM_PREFIX.length());
                // Empty ids, ids already collected for this file and ids the file already stores
                // are skipped, so an item the file already holds is never replaced.
                if (itemId.isEmpty()
                        || referenced.containsKey(itemId)
                        || config.contains(STORAGE_ITEMS + "." + itemId)) {
                    continue;
                }

                Object legacyValue = legacyValues.get(itemId);
                // A missing id, or a value that is not an ItemStack, is recorded as "file -> id"
                // for a warning after the move. The reference itself is left as it is.
                if (!(legacyValue instanceof ItemStack)) {
                    missingItems.add(file.getName() + " -> " + itemId);
                    continue;
                }

                ItemStack legacyItem = (ItemStack) legacyValue;
                // Carry a stack size above one over to the reference when it has no amount of its own
                String amountPath = path.substring(0, path.length() - MATERIAL_KEY.length()) + "amount";
                if (legacyItem.getAmount() > 1 && !config.contains(amountPath)) {
                    config.set(amountPath, legacyItem.getAmount());
                }
                referenced.put(itemId, legacyItem);
                changed = true;
            }

            // Files with no resolvable reference are neither saved nor counted.
            if (!changed) {
                continue;
            }

            // Every file that inlines items needs a scope id
            String scopeId = config.getString(STORAGE_SECTION + ".scope-id");
            // A missing or blank scope id is replaced by a random UUID without dashes. An existing
            // non-blank one is kept.
            if (scopeId == null || scopeId.trim().isEmpty()) {
                config.set(STORAGE_SECTION + ".scope-id", UUID.randomUUID().toString().replace("-", ""));
            }

            for (Map.Entry<String, ItemStack> entry : referenced.entrySet()) {
                // Start the stored item at amount 1, the references carry the amount now
                ItemStack stored = entry.getValue().clone();
                stored.setAmount(1);
                config.set(STORAGE_ITEMS + "." + entry.getKey(), stored);
                copiedItems++;
            }

            config.save(file);
            changedFiles++;
        }

        // The central file is moved even when some references were missing. REPLACE_EXISTING
        // overwrites an earlier backup with the same name, and a failed move throws out of the
        // migration.
        File backupDirectory = new File(plugin.getDataFolder(), "backups");
        backupDirectory.mkdirs();
        Files.move(
                legacyFile.toPath(),
                new File(backupDirectory, LEGACY_STORAGE_FILE + ".backup").toPath(),
                StandardCopyOption.REPLACE_EXISTING
        );

        plugin.getLogger().info("Moved " + copiedItems + " item(s) from " + LEGACY_STORAGE_FILE
                + " into " + changedFiles + " crate, key and add-on file(s). The old file is now backups/"
                + LEGACY_STORAGE_FILE + ".backup and is no longer read.");
        // Missing items are logged one per line after the summary message.
        for (String missingItem : missingItems) {
            plugin.getLogger().warn("Custom item not found in " + LEGACY_STORAGE_FILE + ": " + missingItem);
        }
    }

    /** Finds every configuration file that can reference an item, skipping runtime and UI folders. */
    private List<File> findScopedFiles() throws IOException {
        // Walks the data folder recursively and keeps regular .yml files, except any file named
        // like the central store. Files directly in the data folder are always kept; deeper files
        // are kept unless their top folder is skipped. For example, crates/a.yml and
        // crates/menus/x.yml are kept, while menus/main.yml is dropped. The try block closes the
        // walk stream.
        Path dataFolder = plugin.getDataFolder().toPath();
        try (Stream<Path> paths = Files.walk(dataFolder)) {
            return paths
                    .filter(Files::isRegularFile)
                    .filter(path -> path.getFileName().toString().endsWith(".yml"))
                    .filter(path -> !path.getFileName().toString().equals(LEGACY_STORAGE_FILE))
                    .filter(path -> {
                        Path relative = dataFolder.relativize(path);
                        return relative.getNameCount() == 1
                                || !SKIPPED_FOLDERS.contains(relative.getName(0).toString());
                    })
                    .map(Path::toFile)
                    .collect(Collectors.toList());
        }
    }

    /**
     * Returns true only for a CHEST material in any case, one of the two exact example names, and
     * exactly the three example lore lines in order. A null section returns false.
     */
    private static boolean isPlaceholderCrateItem(ConfigurationSection item) {
        if (item == null || !"CHEST".equalsIgnoreCase(item.getString("material"))) {
            return false;
        }
        String displayName = item.getString("display-name");
        // The example crate's name was written either with a hex color or with a legacy color code
        if (!"&#CCFF00Example Crate".equals(displayName) && !"&aExample Crate".equals(displayName)) {
            return false;
        }
        return Lists.newArrayList(
                "&7This is an example crate, you can edit it as you wish!",
                "",
                "&eUse this crate to get awesome rewards!"
        ).equals(item.getStringList("lore"));
    }

    /**
     * Builds a runner that, for each .yml in the translations folder, removes "translations." and
     * ".yml" from the file name to get the language, so translations.en.yml gives "en". It then
     * passes the loaded YAML and the language to the consumer and saves every file, whether or not
     * it changed.
     */
    private PatchRunner translationPatch(BiConsumer<YamlConfiguration, String> consumer) {
        return () -> {
            File translationFolder = new File(plugin.getDataFolder(), "translations");
            if (!translationFolder.exists()) return;
            val translationFiles = translationFolder.listFiles((dir, name) -> name.endsWith(".yml"));
            if (translationFiles == null) return;

            for (File file : translationFiles) {
                YamlConfiguration fileConfig = YamlConfiguration.loadConfiguration(file);
                String language = file.getName().replace("translations.", "").replace(".yml", "");
                consumer.accept(fileConfig, language);
                fileConfig.save(file);
            }
        };
    }
}
