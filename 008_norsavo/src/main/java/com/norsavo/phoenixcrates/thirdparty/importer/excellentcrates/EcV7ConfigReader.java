/*
 * Turns an ExcellentCrates 7.x objects folder into a MigrationPlan: every key file is read first,
 * then every crate file, and each crate pulls its rewards from a folder named after the crate.
 * readCrate runs a fixed chain of helpers that fill one PlannedCrate. Anything that cannot be
 * carried over becomes a note on the shared MigrationReport. Three flags (textSimplified,
 * placeholdersKept, worldGuessed) are set while text and world keys are processed, and read turns
 * them into notes only at its end. Reward weights are normalized into percentages once all rewards
 * of a crate are known.
 */
package com.norsavo.phoenixcrates.thirdparty.importer.excellentcrates;

import com.norsavo.phoenixcrates.thirdparty.importer.MigrationReport;
import com.norsavo.phoenixcrates.thirdparty.importer.plan.MigrationPlan;
import com.norsavo.phoenixcrates.thirdparty.importer.plan.PlannedCrate;
import com.norsavo.phoenixcrates.thirdparty.importer.plan.PlannedHologram;
import com.norsavo.phoenixcrates.thirdparty.importer.plan.PlannedHookItem;
import com.norsavo.phoenixcrates.thirdparty.importer.plan.PlannedItem;
import com.norsavo.phoenixcrates.thirdparty.importer.plan.PlannedKey;
import com.norsavo.phoenixcrates.thirdparty.importer.plan.PlannedPlacement;
import com.norsavo.phoenixcrates.thirdparty.importer.plan.PlannedReward;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Reads the ExcellentCrates 7.x data model: crate, key and reward files
 * below the {@code objects/} folder. Rewards live in one file per reward
 * under {@code objects/reward/<crate-id>/}.
 */
public final class EcV7ConfigReader {

    /** Source hologram Y offset used as the baseline when rebasing. */
    private static final double DEFAULT_HOLOGRAM_Y = 0.7;

    /** Target hologram offset that corresponds to the source baseline. */
    private static final double CENTERED_HOLOGRAM_ELEVATION = 1.0;

    /** Opening phase that csgo animation profiles map to. */
    private static final String CSGO_PHASE = "CSGO_GUI";

    /**
     * Mode name compared case-insensitively by the cooldown helpers; a DAILY cooldown counts days,
     * not seconds.
     */
    private static final String DAILY = "DAILY";
    /**
     * Seconds in one day, used to turn a DAILY day count into seconds.
     */
    private static final long DAY_SECONDS = 86_400L;

    /**
     * Root source folder, used to shorten file paths in report notes; objects is its objects
     * subfolder.
     */
    private final File folder;
    private final File objects;
    private final MigrationReport report;
    /**
     * Flags set as a side effect of text() and resolveWorld(); nothing in this class clears them,
     * and read reports them once after all files are processed.
     */
    private boolean textSimplified;
    private boolean placeholdersKept;
    private boolean worldGuessed;

    /**
     * Only stores paths and the report; no file is touched until read or a read* method is called.
     */
    public EcV7ConfigReader(File folder, MigrationReport report) {
        this.folder = folder;
        this.objects = new File(folder, "objects");
        this.report = report;
    }

    /**
     * Keys are read before crates, and the permission notes run only after every crate has been
     * read. The notes loop covers every crate in the plan, including any the plan held before this
     * call.
     */
    public void read(MigrationPlan plan) {
        report.note("source-layout-v7");
        for (File file : EcConfigReader.yamlFiles(new File(objects, ExcellentCratesMigrator.V7_KEYS))) {
            // An unreadable file yields null after loadChecked has already noted it, so the file
            // is skipped without stopping the import.
            YamlConfiguration config = loadChecked(file);
            if (config != null) plan.getKeys().add(readKey(EcConfigReader.fileId(file), config));
        }
        for (File file : EcConfigReader.yamlFiles(new File(objects, ExcellentCratesMigrator.V7_CRATES))) {
            YamlConfiguration config = loadChecked(file);
            if (config != null) plan.getCrates().add(readCrate(EcConfigReader.fileId(file), config));
        }
        for (PlannedCrate crate : plan.getCrates()) {
            if (crate.isPermissionRequired()) {
                report.note("crate-permission-kept", "%crate%", crate.getSourceId(), "%permission%", crate.getPermission());
            }
        }
        // Each flag produces at most one note per read, however many crates or lines set it.
        if (worldGuessed) report.note("placement-world-guessed");
        if (textSimplified) report.note("text-simplified");
        if (placeholdersKept) report.note("placeholders-kept");
    }

    /**
     * The display name falls back to the file id when display.name is missing, and it still passes
     * through text() so tag tracking applies.
     */
    public PlannedKey readKey(String id, ConfigurationSection config) {
        PlannedKey key = new PlannedKey(id);
        key.setName(text(config.getString("display.name", id)));
        key.setVirtual(config.getBoolean("base.virtual"));
        PlannedItem item = EcItemReader.read(config, "item.item");
        key.setItem(item);
        return key;
    }

    /**
     * Order matters: the display name is set first because command conversion in readRewards reads
     * it, and setSelective must run before readAnimation, which checks it. Rewards are read last.
     */
    public PlannedCrate readCrate(String id, ConfigurationSection config) {
        PlannedCrate crate = new PlannedCrate(id);
        crate.setDisplayName(text(config.getString("display.name", id)));
        PlannedItem displayItem = EcItemReader.read(config, "item.item");
        crate.setItem(displayItem);
        crate.setPermissionRequired(config.getBoolean("base.permission_required"));
        // The permission node is derived from the crate id.
        crate.setPermission("excellentcrates.crate." + id);
        crate.setPreviewEnabled(config.getBoolean("preview.enabled", true));
        crate.setSelective(config.getBoolean("selective_rewards.enabled"));
        // Values below one are raised to one; for example 0 or -2 both give one reward per
        // opening.
        crate.setRewardsPerOpening(Math.max(1, config.getInt("rewards.required_rewards", 1)));
        readCooldowns(crate, config);
        readKeyRequirements(crate, config);
        // Relies on setSelective above: selective crates never get an opening phase.
        readAnimation(crate, config);
        readBlocks(crate, config);
        readHologram(crate, config);
        readEffect(crate, config);
        if (!config.getStringList("display.lore").isEmpty()) {
            report.note("crate-description", "%crate%", id);
        }
        // Each command is reported as one line joined with " | ", e.g. ["say hi", "heal"] gives
        // "say hi | heal".
        List<String> openingCommands = config.getStringList("opening.opening_commands");
        if (!openingCommands.isEmpty()) {
            // Opening commands are only reported, not imported.
            report.note("crate-opening-commands", "%crate%", id, "%commands%", String.join(" | ", openingCommands));
        }
        readRewards(crate, config);
        return crate;
    }

    /** The open cooldown comes from the {@code individual} cooldown; a global cooldown is only reported. */
    private void readCooldowns(PlannedCrate crate, ConfigurationSection config) {
        // Already in seconds; for a DAILY cooldown this is days times 86400.
        long individual = cooldownSeconds(config, "cooldowns.individual");
        if (individual > 0 && DAILY.equalsIgnoreCase(config.getString("cooldowns.individual.mode", ""))) {
            report.note("crate-daily-cooldown", "%crate%", crate.getSourceId());
        }
        // Clamped to the int range: a DAILY value of 30000 days gives 2,592,000,000 seconds, which
        // becomes 2,147,483,647.
        crate.setOpenCooldownSeconds((int) Math.min(Integer.MAX_VALUE, Math.max(0, individual)));
        if (cooldownSeconds(config, "cooldowns.global") > 0) {
            report.note("crate-global-cooldown", "%crate%", crate.getSourceId());
        }
    }

    private void readKeyRequirements(PlannedCrate crate, ConfigurationSection config) {
        ConfigurationSection keys = config.getConfigurationSection("key_requirements.keys");
        // A disabled requirement, a missing keys section or an empty one all leave the crate
        // openable without keys.
        if (!config.getBoolean("key_requirements.enabled") || keys == null || keys.getKeys(false).isEmpty()) {
            crate.setKeyRequired(false);
            return;
        }
        crate.setKeyRequired(true);
        for (String keyId : keys.getKeys(false)) {
            // Ids are stored lowercased. Each key is added once whatever its amount, so an amount
            // above one is only reported.
            String id = keyId.toLowerCase(Locale.ROOT);
            int amount = keys.getInt(keyId + ".amount", 1);
            crate.getKeyIds().add(id);
            if (amount > 1) {
                report.note("crate-key-amount", "%crate%", crate.getSourceId(), "%key%", id, "%amount%", amount);
            }
        }
    }

    private void readAnimation(PlannedCrate crate, ConfigurationSection config) {
        // Disabled animations and selective crates keep no opening phase and produce no note.
        if (!config.getBoolean("animation.enabled") || crate.isSelective()) return;
        String profile = config.getString("animation.profile", "").toLowerCase(Locale.ROOT);
        // An empty profile, or one in the none namespace, means no animation and no note.
        if (profile.isEmpty() || profile.startsWith("none:")) return;
        // Profiles naming csgo map to CSGO_GUI; all others are only reported.
        if (namespace(profile).contains("csgo") || value(profile).contains("csgo")) {
            crate.setOpeningPhase(CSGO_PHASE);
            report.note("crate-animation-mapped", "%crate%", crate.getSourceId(), "%animation%", profile, "%target%", CSGO_PHASE);
        } else {
            report.note("crate-animation", "%crate%", crate.getSourceId(), "%animation%", profile);
        }
    }

    private void readBlocks(PlannedCrate crate, ConfigurationSection config) {
        // positions.<world> are lists of "x,y,z" strings in floating precision;
        // the block is at (floor(x), floor(y), floor(z)).
        ConfigurationSection positions = config.getConfigurationSection("blocks.positions");
        if (positions == null) return;
        // Deep keys are walked so that a world stored as nested sections still reaches its list.
        // The dotted path, e.g. "minecraft.overworld", is then turned back into
        // "minecraft:overworld".
        for (String worldKey : positions.getKeys(true)) {
            if (!positions.isList(worldKey)) continue; // only list entries hold positions
            String world = resolveWorld(worldKey.replace('.', ':'));
            for (String serialized : positions.getStringList(worldKey)) {
                PlannedPlacement placement = parsePosition(world, serialized);
                // Unparsable entries are reported with their world key and raw text and are left
                // out of the placements.
                if (placement == null) {
                    report.note("placement-invalid", "%crate%", crate.getSourceId(), "%position%", worldKey + " " + serialized);
                } else {
                    crate.getPlacements().add(placement);
                }
            }
        }
    }

    /** Parses an EC position string ("x,y,z", floating precision) into integer block coordinates. */
    static PlannedPlacement parsePosition(String world, String serialized) {
        // A null or empty world, or fewer than three comma parts, gives null. Extra parts are
        // ignored. Floor rather than truncation keeps negatives correct: "10.7,64.0,-3.2" gives
        // (10, 64, -4). Non-numeric parts also give null.
        if (world == null || world.isEmpty() || serialized == null) return null;
        String[] split = serialized.split(",");
        if (split.length < 3) return null;
        try {
            return new PlannedPlacement(world,
                    (int) Math.floor(Double.parseDouble(split[0].trim())),
                    (int) Math.floor(Double.parseDouble(split[1].trim())),
                    (int) Math.floor(Double.parseDouble(split[2].trim())));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Maps an EC world dimension key ("minecraft:overworld") to the actual world
     * name, preferring a loaded world and otherwise guessing the default names.
     */
    String resolveWorld(String key) {
        String lowered = key.toLowerCase(Locale.ROOT);
        String resolved = loadedWorld(lowered);
        if (resolved != null) return resolved;
        String value = value(lowered);
        if (namespace(lowered).equals("minecraft")) {
            worldGuessed = true;
            if (value.equals("overworld")) return "world";
            if (value.equals("the_nether")) return "world_nether";
            if (value.equals("the_end")) return "world_the_end";
        }
        return value;
    }

    /**
     * The three vanilla dimension values match the first loaded world of that environment,
     * whatever its name. Any other value is matched against world names case-insensitively. The
     * namespace is ignored.
     */
    private static String loadedWorld(String key) {
        try {
            // No running server means there are no worlds to ask, so the caller falls back to name
            // guessing.
            if (Bukkit.getServer() == null) return null;
            String value = value(key);
            World.Environment environment = value.equals("overworld") ? World.Environment.NORMAL
                    : value.equals("the_nether") ? World.Environment.NETHER
                    : value.equals("the_end") ? World.Environment.THE_END : null;
            for (World world : Bukkit.getWorlds()) {
                if (environment != null ? world.getEnvironment() == environment : world.getName().equalsIgnoreCase(value)) {
                    return world.getName();
                }
            }
        } catch (RuntimeException | LinkageError ignored) {
            // Fall back to name guessing.
        }
        return null;
    }

    /**
     * The source Y offset is rebased from its 0.7 baseline onto a 1.0 offset.
     */
    private void readHologram(PlannedCrate crate, ConfigurationSection config) {
        PlannedHologram hologram = crate.getHologram();
        hologram.setEnabled(config.getBoolean("hologram.enabled", config.contains("blocks.positions")));
        hologram.setOffset(CENTERED_HOLOGRAM_ELEVATION + (config.getDouble("hologram.offset.y", DEFAULT_HOLOGRAM_Y) - DEFAULT_HOLOGRAM_Y));
        List<String> lines = new ArrayList<>();
        // Lines are tracked before conversion so unsupported tags and kept placeholders are seen
        // in the raw text.
        for (String line : config.getStringList("hologram.text")) {
            trackText(line);
            lines.add(EcText.hologramLine(line));
        }
        hologram.setLines(lines);
        // An enabled hologram with no text lines is switched off, since there would be nothing to
        // show.
        if (hologram.isEnabled() && lines.isEmpty()) hologram.setEnabled(false);
    }

    /**
     * Imports the effect model of the EC 7.x effect profile and, when the
     * profile file names one, its particle. None and dummy effects are skipped.
     */
    private void readEffect(PlannedCrate crate, ConfigurationSection config) {
        if (!config.getBoolean("effect.enabled", false)) return;
        String profile = config.getString("effect.profile", "").toLowerCase(Locale.ROOT);
        String model = namespace(profile);
        if (model.isEmpty() || model.equals("none") || model.equals("dummy")) return;
        crate.setEffectModel(model);
        YamlConfiguration effect = EcConfigReader.load(new File(new File(new File(objects, "effects"), model), value(profile) + ".yml"));
        for (String path : new String[]{"base.particle.name", "particle.name", "settings.particle.name"}) {
            if (effect.contains(path)) {
                crate.setEffectParticle(value(effect.getString(path, "").toLowerCase(Locale.ROOT)));
                return;
            }
        }
    }

    /**
     * Entries without a reward_id are skipped silently, while a missing file is reported with the
     * path it was expected at. Only rewards that load are weighted, and negative weights count as
     * zero.
     */
    private void readRewards(PlannedCrate crate, ConfigurationSection config) {
        ConfigurationSection list = config.getConfigurationSection("rewards.reward_list");
        if (list == null) return;
        File rewardsDir = new File(new File(objects, ExcellentCratesMigrator.V7_REWARDS), crate.getSourceId());
        Map<PlannedReward, Double> weights = new LinkedHashMap<>();
        for (String entry : list.getKeys(false)) {
            String rewardId = list.getString(entry + ".reward_id");
            if (rewardId == null || rewardId.trim().isEmpty()) continue;
            String id = rewardId.trim().toLowerCase(Locale.ROOT);
            File file = rewardFile(rewardsDir, id);
            if (file == null) {
                report.note("reward-file-missing", "%crate%", crate.getSourceId(), "%reward%", id, "%path%",
                        ExcellentCratesMigrator.OBJECTS + "/" + ExcellentCratesMigrator.V7_REWARDS + "/" + crate.getSourceId() + "/" + id + ".yml");
                continue;
            }
            YamlConfiguration rewardConfig = loadChecked(file);
            if (rewardConfig == null) continue;
            PlannedReward reward = readReward(crate, id, rewardConfig);
            weights.put(reward, Math.max(0, rewardConfig.getDouble("base.weight", 0)));
            crate.getRewards().add(reward);
        }
        // Weights are normalized into percentage chances.
        double sum = 0;
        // Example: weights 30, 10 and 0 sum to 40 and give chances 75, 25 and 0. If all weights
        // are zero, every chance is 0 instead of dividing by zero.
        for (double weight : weights.values()) sum += weight;
        for (Map.Entry<PlannedReward, Double> entry : weights.entrySet()) {
            double chance = sum <= 0 ? 0 : (entry.getValue() / sum) * 100;
            // Rounded to four decimal places, so a third becomes 33.3333.
            entry.getKey().setChance(Math.round(chance * 10000) / 10000.0);
        }
    }

    /** Finds the reward file by its exact name, otherwise by matching file id. */
    private static File rewardFile(File rewardsDir, String id) {
        File exact = new File(rewardsDir, id + ".yml");
        if (exact.isFile()) return exact;
        for (File file : EcConfigReader.yamlFiles(rewardsDir)) {
            if (EcConfigReader.fileId(file).equals(id)) return file;
        }
        return null;
    }

    /**
     * The name defaults to the capitalized reward id and is passed to command conversion. When
     * there is no preview icon, the first win item becomes the display item. The reward is still
     * returned when it grants nothing; it is only reported.
     */
    public PlannedReward readReward(PlannedCrate crate, String rewardId, ConfigurationSection section) {
        PlannedReward reward = new PlannedReward(rewardId);
        String name = text(section.getString("preview.name", EcConfigReader.capitalize(rewardId)));
        reward.setName(name);
        reward.setDescription(texts(section.getStringList("preview.lore")));
        reward.setBroadcast(section.getBoolean("broadcast.enabled"));
        PlannedItem icon = EcItemReader.read(section, "preview.icon");
        ConfigurationSection itemList = section.getConfigurationSection("items.item_list");
        if (itemList != null) {
            for (String index : itemList.getKeys(false)) {
                PlannedItem item = EcItemReader.read(itemList, index);
                // Items the item reader cannot build are dropped without a note.
                if (item == null) continue;
                if (item instanceof PlannedHookItem hook) {
                    // Key and crate hook items become grants instead of win items.
                    if ("excellentcrates_key".equals(hook.getSourceProvider())) {
                        // Grants to the same id are summed: two key items for "gold" with amounts
                        // 2 and 3 give one grant of 5.
                        reward.getKeyGrants().merge(hook.getId().toLowerCase(Locale.ROOT), hook.getAmount(), Integer::sum);
                        continue;
                    }
                    if ("excellentcrates_crate".equals(hook.getSourceProvider())) {
                        reward.getCrateGrants().merge(hook.getId().toLowerCase(Locale.ROOT), hook.getAmount(), Integer::sum);
                        continue;
                    }
                }
                reward.getWinItems().add(item);
            }
        }
        readCommands(crate, reward, name, section);
        readLimits(crate, reward, section);
        if (icon != null) {
            reward.setDisplayItem(icon);
        } else if (!reward.getWinItems().isEmpty()) {
            reward.setDisplayItem(reward.getWinItems().get(0));
        }
        if (reward.getWinItems().isEmpty() && reward.getCommands().isEmpty()
                && reward.getKeyGrants().isEmpty() && reward.getCrateGrants().isEmpty()) {
            report.note("reward-empty", "%crate%", crate.getSourceId(), "%reward%", rewardId);
        }
        return reward;
    }

    /**
     * Commands are enabled unless explicitly disabled. Bundles are read in key order, and bundles
     * with no commands do not count toward filled.
     */
    private void readCommands(PlannedCrate crate, PlannedReward reward, String name, ConfigurationSection section) {
        if (!section.getBoolean("commands.enabled", true)) return;
        ConfigurationSection bundles = section.getConfigurationSection("commands.bundles");
        if (bundles == null) return;
        String mode = section.getString("commands.give_mode", "NORMAL").toUpperCase(Locale.ROOT);
        int filled = 0;
        for (String bundleId : bundles.getKeys(false)) {
            List<String> commands = bundles.getStringList(bundleId + ".commands");
            if (commands.isEmpty()) continue;
            filled++;
            // Bundles are flattened in order; lost grouping from several bundles
            // or iterations is only reported.
            for (String command : commands) {
                trackText(command);
                // Each command is converted with the crate and reward ids and names.
                reward.getCommands().add(EcText.command(command, crate.getSourceId(), crate.getDisplayName(), reward.getSourceId(), name));
            }
        }
        // Each command is added once regardless of iterations, so any value above one is reported.
        // More than one filled bundle in a mode other than NORMAL is reported too.
        int iterations = section.getInt("commands.iterations", 1);
        if ((filled > 1 && !mode.equals("NORMAL")) || iterations > 1) {
            report.note("reward-command-bundles", "%crate%", crate.getSourceId(), "%reward%", reward.getSourceId(), "%mode%", mode);
        }
    }

    private void readLimits(PlannedCrate crate, PlannedReward reward, ConfigurationSection section) {
        boolean limitsEnabled = section.getBoolean("limit.enabled");
        // Amounts count only when limits are enabled and the sub-limit is enabled, otherwise they
        // are -1. The capitalized keys Enabled and Amount are read as they stand.
        int playerAmount = limitsEnabled && section.getBoolean("limit.individual.Enabled") ? section.getInt("limit.individual.Amount", -1) : -1;
        int globalAmount = limitsEnabled && section.getBoolean("limit.global.Enabled") ? section.getInt("limit.global.Amount", -1) : -1;
        // Cooldowns are read even when limit.enabled is false, so a cooldown alone still creates a
        // limit.
        long playerSeconds = cooldownSeconds(section, "cooldown.individual");
        long globalSeconds = cooldownSeconds(section, "cooldown.global");
        if ((playerSeconds > 0 && DAILY.equalsIgnoreCase(section.getString("cooldown.individual.mode", "")))
                || (globalSeconds > 0 && DAILY.equalsIgnoreCase(section.getString("cooldown.global.mode", "")))) {
            report.note("reward-daily-cooldown", "%crate%", crate.getSourceId(), "%reward%", reward.getSourceId());
        }
        // A cooldown without an amount becomes a limit of one: an individual cooldown of 3600 with
        // no amount gives one win per player per 3600 seconds.
        if (playerAmount > 0 || playerSeconds > 0) {
            reward.setPlayerLimit(playerAmount > 0 ? playerAmount : 1);
            reward.setPlayerLimitCooldownSeconds(playerSeconds);
        }
        if (globalAmount > 0 || globalSeconds > 0) {
            reward.setGlobalLimit(globalAmount > 0 ? globalAmount : 1);
            reward.setGlobalLimitCooldownSeconds(globalSeconds);
        }
        String alternative = section.getString("limit.alternative.reward_id.value", "");
        // An empty namespace points the alternative at the same crate. Both ids are trimmed and
        // lowercased.
        if (limitsEnabled && section.getBoolean("limit.alternative.enabled") && !alternative.trim().isEmpty()) {
            String namespace = section.getString("limit.alternative.reward_id.namespace", "");
            reward.setAlternativeCrateId((namespace.trim().isEmpty() ? crate.getSourceId() : namespace.trim()).toLowerCase(Locale.ROOT));
            reward.setAlternativeRewardId(alternative.trim().toLowerCase(Locale.ROOT));
        }
    }

    /** Cooldown in seconds; a DAILY-mode cooldown counts whole days, at least one. */
    static long cooldownSeconds(ConfigurationSection config, String path) {
        // Disabled gives 0 and negative values become 0. In DAILY mode a value of 0 gives 86400
        // and 3 gives 259200.
        if (!config.getBoolean(path + ".enabled")) return 0;
        long value = Math.max(0, config.getLong(path + ".value"));
        if (DAILY.equalsIgnoreCase(config.getString(path + ".mode", ""))) {
            return Math.max(1, value) * DAY_SECONDS;
        }
        return value;
    }

    /**
     * Any load failure is recorded with the relative path and message, and null tells the caller
     * to skip the file.
     */
    private YamlConfiguration loadChecked(File file) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            config.load(file);
            return config;
        } catch (Exception ex) {
            report.note("source-file-unreadable", "%file%", relative(file), "%reason%", String.valueOf(ex.getMessage()));
            return null;
        }
    }

    private String relative(File file) {
        String base = folder.getAbsolutePath();
        String path = file.getAbsolutePath();
        // Strips the source folder and its separator and uses forward slashes:
        // /srv/ec/objects/keys/a.yml under /srv/ec gives objects/keys/a.yml. Paths that do not
        // start with the folder fall back to the bare file name.
        return path.startsWith(base) ? path.substring(base.length() + 1).replace('\\', '/') : file.getName();
    }

    /**
     * Text before the first colon: "csgo:spin" gives "csgo". Null or a key without a colon gives
     * an empty string.
     */
    static String namespace(String key) {
        int colon = key == null ? -1 : key.indexOf(':');
        return colon < 0 ? "" : key.substring(0, colon);
    }

    /**
     * Text after the first colon, so "a:b:c" gives "b:c". A key without a colon is returned whole,
     * and null gives an empty string.
     */
    static String value(String key) {
        int colon = key == null ? -1 : key.indexOf(':');
        return key == null ? "" : colon < 0 ? key : key.substring(colon + 1);
    }

    /**
     * Every converted display text passes through here, so the report flags cover names and lore.
     */
    private String text(String raw) {
        trackText(raw);
        return EcText.toLegacy(raw);
    }

    private List<String> texts(List<String> raw) {
        List<String> converted = new ArrayList<>(raw.size());
        for (String line : raw) converted.add(text(line));
        return converted;
    }

    /**
     * Records for the report whether text used unsupported tags or kept
     * ExcellentCrates placeholders.
     */
    private void trackText(String raw) {
        // Flags only ever turn on; a single matching line anywhere is enough for the note at the
        // end of read.
        if (EcText.hasUnsupportedTags(raw)) textSimplified = true;
        if (raw != null && raw.contains("%excellentcrates_")) placeholdersKept = true;
    }

}
