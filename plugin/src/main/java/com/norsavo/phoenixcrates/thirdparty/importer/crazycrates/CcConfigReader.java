package com.norsavo.phoenixcrates.thirdparty.importer.crazycrates;

import com.norsavo.phoenixcrates.thirdparty.importer.MigrationReport;
import com.norsavo.phoenixcrates.thirdparty.importer.plan.MigrationPlan;
import com.norsavo.phoenixcrates.thirdparty.importer.plan.PlannedCrate;
import com.norsavo.phoenixcrates.thirdparty.importer.plan.PlannedHologram;
import com.norsavo.phoenixcrates.thirdparty.importer.plan.PlannedKey;
import com.norsavo.phoenixcrates.thirdparty.importer.plan.PlannedPlacement;
import com.norsavo.phoenixcrates.thirdparty.importer.plan.PlannedReward;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.ItemStack;

/**
 * Reads CrazyCrates' own files: one crate per {@code crates/<name>.yml} (its {@code Crate}
 * section) and the placed crates of {@code locations.yml}. A CrazyCrates key belongs to exactly
 * one crate, so every crate file also gives one key with the crate's id; {@link CcDataReader}
 * later decides whether that key is virtual.
 */
public final class CcConfigReader {

    /** The only CrazyCrates crate type with a PhoenixCrates opening counterpart. */
    private static final String CSGO_TYPE = "csgo";
    private static final String CSGO_PHASE = "CSGO_GUI";

    private final File folder;
    private final MigrationReport report;

    private CcItemReader items;
    private boolean textSimplified;

    public CcConfigReader(File folder, MigrationReport report) {
        this.folder = folder;
        this.report = report;
    }

    /**
     * Crates (with their keys and prizes) first, then their placements, which are matched to the
     * crates by file name.
     */
    public void read(MigrationPlan plan) {
        YamlConfiguration config = load(new File(folder, "config.yml"));
        items = new CcItemReader(config.getString("root.items-plugin"), this::text, CcText::lore);

        for (File file : yamlFiles(new File(folder, "crates"))) {
            ConfigurationSection crate = load(file).getConfigurationSection("Crate");
            if (crate == null) {
                report.note("source-file-unreadable", "%file%", "crates/" + file.getName(), "%reason%", "no Crate section");
                continue;
            }
            String fileName = file.getName().substring(0, file.getName().length() - ".yml".length());
            String id = fileId(fileName);
            plan.getKeys().add(readKey(id, crate));
            plan.getCrates().add(readCrate(id, fileName, crate));
        }

        readLocations(plan, load(new File(folder, "locations.yml")).getConfigurationSection("Locations"));

        if (textSimplified) {
            report.note("text-simplified");
        }
    }

    private PlannedKey readKey(String id, ConfigurationSection crate) {
        PlannedKey key = new PlannedKey(id);
        ConfigurationSection physical = crate.getConfigurationSection("PhysicalKey");
        String name = physical == null ? null : physical.getString("Name");
        key.setName(name == null || name.isEmpty() ? id : text(name));
        // Without a PhysicalKey section the applier falls back to its default key item.
        key.setItem(physical == null ? null : items.gui(physical, "tripwire_hook"));
        return key;
    }

    private PlannedCrate readCrate(String id, String fileName, ConfigurationSection section) {
        PlannedCrate crate = new PlannedCrate(id);
        // CrateName is the crate's title; the item Name is only the fallback.
        String name = section.getString("CrateName", section.getString("Name"));
        crate.setDisplayName(name == null || name.isEmpty() ? fileName : text(name));
        crate.setItem(items.gui(section, "chest"));
        // The crate opens with its own key only.
        crate.setKeyRequired(true);
        crate.getKeyIds().add(id);
        crate.setPreviewEnabled(section.getBoolean("Preview.Toggle", true));

        String type = section.getString("CrateType", "CSGO");
        if (type.equalsIgnoreCase(CSGO_TYPE)) {
            crate.setOpeningPhase(CSGO_PHASE);
            report.note("crate-animation-mapped", "%crate%", id, "%animation%", type, "%target%", CSGO_PHASE);
        } else {
            report.note("crate-animation", "%crate%", id, "%animation%", type);
        }

        PlannedHologram hologram = crate.getHologram();
        hologram.setEnabled(section.getBoolean("Hologram.Toggle"));
        hologram.setOffset(section.getDouble("Hologram.Height", hologram.getOffset()));
        List<String> lines = new ArrayList<>();
        for (String line : section.getStringList("Hologram.Message")) {
            lines.add(text(line));
        }
        hologram.setLines(lines);

        // Keys handed out on first join have no counterpart; they are only reported.
        if (section.getInt("StartingKeys") > 0) {
            report.note("cc-starting-keys", "%crate%", id, "%amount%", section.getInt("StartingKeys"));
        }

        readPrizes(crate, fileName, section.getConfigurationSection("Prizes"));
        return crate;
    }

    private void readPrizes(PlannedCrate crate, String fileName, ConfigurationSection prizes) {
        if (prizes == null) {
            return;
        }
        Map<PlannedReward, Double> weights = new LinkedHashMap<>();
        for (String key : prizes.getKeys(false)) {
            ConfigurationSection prize = prizes.getConfigurationSection(key);
            if (prize == null) {
                continue;
            }
            PlannedReward reward = new PlannedReward(rewardId(crate.getSourceId(), key));
            String displayName = prize.getString("DisplayName");
            if (displayName != null && !displayName.isEmpty()) {
                reward.setName(text(displayName));
            }
            reward.setDisplayItem(items.display(prize));

            reward.getWinItems().addAll(items.items(prize, "Items"));
            // Editor-Items are stacks saved by the in-game editor; they are given as they are.
            for (Object stack : prize.getList("Editor-Items", Collections.emptyList())) {
                if (stack instanceof ItemStack) {
                    CcItem item = new CcItem();
                    item.setStack(stack);
                    reward.getWinItems().add(item);
                }
            }

            // Weight is the current key. Older files give Chance out of MaxRange (default 100).
            double weight = prize.contains("Weight") ? prize.getDouble("Weight")
                    : prize.getDouble("Chance") * 100.0D / Math.max(1, prize.getInt("MaxRange", 100));
            weight = Math.max(0.0D, weight);
            weights.put(reward, weight);

            for (String command : prize.getStringList("Commands")) {
                reward.getCommands().add(CcText.command(command, fileName, crate.getDisplayName(),
                        displayName, String.valueOf(weight)));
            }
            reward.setRestrictedPermissions(new ArrayList<>(prize.getStringList("BlackListed-Permissions")));
            if (!prize.getStringList("Messages").isEmpty()) {
                report.note("cc-reward-messages", "%crate%", crate.getSourceId(), "%reward%", reward.getSourceId());
            }
            if (reward.getWinItems().isEmpty() && reward.getCommands().isEmpty()) {
                report.note("reward-empty", "%crate%", crate.getSourceId(), "%reward%", reward.getSourceId());
            }
            crate.getRewards().add(reward);
        }

        // Weights become percentages of the crate's total: 1 and 3 give 25 and 75.
        double sum = 0.0D;
        for (double weight : weights.values()) {
            sum += weight;
        }
        for (Map.Entry<PlannedReward, Double> entry : weights.entrySet()) {
            double chance = sum <= 0.0D ? 0.0D : entry.getValue() / sum * 100.0D;
            entry.getKey().setChance(Math.round(chance * 10_000.0D) / 10_000.0D);
        }
    }

    /** {@code Locations.<n>} entries name the crate by its file name plus a world and block coordinates. */
    private void readLocations(MigrationPlan plan, ConfigurationSection locations) {
        if (locations == null) {
            return;
        }
        for (String key : locations.getKeys(false)) {
            ConfigurationSection location = locations.getConfigurationSection(key);
            if (location == null) {
                continue;
            }
            String crateName = location.getString("Crate", "");
            PlannedCrate crate = plan.getCrate(fileId(crateName));
            if (crate == null) {
                report.note("cc-location-crate-missing", "%crate%", crateName, "%location%", key);
                continue;
            }
            String world = location.getString("World", "");
            if (world.trim().isEmpty() || !location.contains("X") || !location.contains("Y") || !location.contains("Z")) {
                report.note("placement-invalid", "%crate%", crate.getSourceId(), "%position%", "Locations." + key);
                continue;
            }
            crate.getPlacements().add(new PlannedPlacement(world.trim(),
                    location.getInt("X"), location.getInt("Y"), location.getInt("Z")));
        }
    }

    private String text(String raw) {
        if (CcText.hasUnsupportedTags(raw)) {
            textSimplified = true;
        }
        return CcText.toLegacy(raw);
    }

    /** A crate name or file name as an id: "Classic.yml" and "Classic" both give "classic". */
    static String fileId(String name) {
        String value = name == null ? "" : name.trim();
        if (value.toLowerCase(Locale.ROOT).endsWith(".yml")) {
            value = value.substring(0, value.length() - ".yml".length());
        }
        return value.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9_]", "_");
    }

    /**
     * Prize keys are often plain numbers repeated in every crate, so the reward id carries the
     * crate id: crate "classic", prize "1" gives "classic_1".
     */
    static String rewardId(String crateId, String prizeKey) {
        return crateId + "_" + fileId(prizeKey);
    }

    /** A missing file gives an empty configuration. */
    static YamlConfiguration load(File file) {
        return file.isFile() ? YamlConfiguration.loadConfiguration(file) : new YamlConfiguration();
    }

    /** The .yml files of a folder, by name ignoring case; none for a missing folder. */
    private static List<File> yamlFiles(File folder) {
        File[] files = folder.listFiles((dir, name) -> name.toLowerCase(Locale.ROOT).endsWith(".yml"));
        if (files == null) {
            return Collections.emptyList();
        }
        List<File> sorted = new ArrayList<>(Arrays.asList(files));
        sorted.sort((a, b) -> a.getName().compareToIgnoreCase(b.getName()));
        return sorted;
    }
}
