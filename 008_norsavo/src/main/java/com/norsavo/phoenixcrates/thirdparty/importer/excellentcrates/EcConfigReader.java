package com.norsavo.phoenixcrates.thirdparty.importer.excellentcrates;

import com.norsavo.phoenixcrates.thirdparty.importer.MigrationReport;
import com.norsavo.phoenixcrates.thirdparty.importer.plan.MigrationPlan;
import com.norsavo.phoenixcrates.thirdparty.importer.plan.PlannedCrate;
import com.norsavo.phoenixcrates.thirdparty.importer.plan.PlannedEncodedItem;
import com.norsavo.phoenixcrates.thirdparty.importer.plan.PlannedHologram;
import com.norsavo.phoenixcrates.thirdparty.importer.plan.PlannedHookItem;
import com.norsavo.phoenixcrates.thirdparty.importer.plan.PlannedItem;
import com.norsavo.phoenixcrates.thirdparty.importer.plan.PlannedKey;
import com.norsavo.phoenixcrates.thirdparty.importer.plan.PlannedPlacement;
import com.norsavo.phoenixcrates.thirdparty.importer.plan.PlannedReward;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Reads Excellent Crates' own files (config.yml, keys/, crates/) into a {@link MigrationPlan}.
 */
public final class EcConfigReader {

    /**
     * Seconds in one day; cooldownSeconds turns every non-zero cooldown in daily mode into this
     * fixed length.
     */
    private static final long DAY_SECONDS = 86_400L;

    /** The EC opening that maps to a PhoenixCrates opening phase. */
    private static final String CSGO_OPENING = "csgo";

    /**
     * Opening phase assigned to crates whose animation id equals CSGO_OPENING (case-insensitive)
     * and is not also a selectable opening.
     */
    private static final String CSGO_PHASE = "CSGO_GUI";

    /**
     * Root data folder; config.yml, rarity.yml, keys/, crates/ and openings/ are all resolved
     * relative to it.
     */
    private final File folder;
    /**
     * Receives a note for every setting that was dropped, reshaped or kept for manual follow-up.
     */
    private final MigrationReport report;

    /**
     * Lowercased rarity id mapped to its weight, filled once by readRarities. Insertion order
     * makes mostCommonRarity pick the first-listed tier on a tie.
     */
    private final Map<String, Double> rarities = new LinkedHashMap<>();
    /**
     * Lowercased template id mapped to its raw hologram lines. readBlock looks templates up here
     * and converts the lines per crate.
     */
    private final Map<String, List<String>> hologramTemplates = new HashMap<>();
    /**
     * Lowercased opening ids that mark a crate as selective instead of mapping it to an animation.
     */
    private final Set<String> selectableOpenings = new HashSet<>();
    /**
     * Global hologram styling copied onto every crate's hologram in readBlock. Any setting absent
     * from config.yml keeps the PlannedHologram's initial value.
     */
    private final PlannedHologram hologramDefaults = new PlannedHologram();

    /**
     * Set by trackText as soon as any converted text carries tags the converter reports as
     * unsupported. read() turns it into a single note.
     */
    private boolean textSimplified;
    /**
     * Set when any tracked text still contains a plugin placeholder, which passes through
     * unchanged. read() turns it into a single note.
     */
    private boolean placeholdersKept;

    /**
     * Nothing is read here; the plan stays empty until read() is called.
     */
    public EcConfigReader(File folder, MigrationReport report) {
        this.folder = folder;
        this.report = report;
    }

    public void read(MigrationPlan plan) {
        // load returns an empty configuration for a missing file, so every lookup below falls back
        // to its default.
        YamlConfiguration config = load(new File(folder, "config.yml"));
        // These three calls fill the shared state that readCrate and its helpers consult, so they
        // must run before the crate loop.
        readRarities(config);
        readHologramSettings(config);
        readSelectableOpenings();

        // yamlFiles sorts files case-insensitively by name and fileId normalises the id, so a file
        // "Rare Key.yml" becomes key "rare_key".
        for (File file : yamlFiles(new File(folder, "keys"))) {
            plan.getKeys().add(readKey(fileId(file), load(file)));
        }
        for (File file : yamlFiles(new File(folder, "crates"))) {
            plan.getCrates().add(readCrate(fileId(file), load(file)));
        }

        // Summary notes are written only after every crate has been read, so each appears once per
        // import.
        if (plan.countRewards() > 0) {
            report.note("rarities-folded");
        }
        for (PlannedCrate crate : plan.getCrates()) {
            // Every crate gets a permission string, but it is only reported when the crate
            // actually required it.
            if (crate.isPermissionRequired()) {
                report.note("crate-permission-kept", "%crate%", crate.getSourceId(), "%permission%", crate.getPermission());
            }
        }
        if (textSimplified) {
            report.note("text-simplified");
        }
        if (placeholdersKept) {
            report.note("placeholders-kept");
        }
    }

    public PlannedKey readKey(String id, ConfigurationSection config) {
        // The name defaults to the file id. The newer ItemData section wins over the legacy Item
        // entry, and Virtual is false when absent.
        PlannedKey key = new PlannedKey(id);
        key.setName(text(config.getString("Name", id)));
        key.setVirtual(config.getBoolean("Virtual"));
        key.setItem(config.contains("ItemData") ? EcItemReader.read(config, "ItemData") : EcItemReader.read(config, "Item"));
        return key;
    }

    public PlannedCrate readCrate(String id, ConfigurationSection config) {
        // The display name is set first because reward commands later embed it through
        // EcText.command.
        PlannedCrate crate = new PlannedCrate(id);
        crate.setDisplayName(text(config.getString("Name", id)));
        crate.setItem(config.contains("ItemProvider") ? EcItemReader.read(config, "ItemProvider") : EcItemReader.read(config, "Item"));
        crate.setPermissionRequired(config.getBoolean("Permission_Required"));
        // The permission is always derived from the file id, whether or not Permission_Required is
        // set.
        crate.setPermission("excellentcrates.crate." + id);

        readCooldown(crate, config);
        readCosts(crate, config);
        readPreviewAndAnimation(crate, config);
        readBlock(crate, config);

        // Opening limits, descriptions, post-open commands and milestones have no planned
        // equivalent, so they are only reported.
        if (config.getInt("OpeningLimits.Amount") > 0) {
            report.note("crate-opening-limit", "%crate%", id, "%amount%", config.getInt("OpeningLimits.Amount"));
        }
        if (!config.getStringList("Description").isEmpty()) {
            report.note("crate-description", "%crate%", id);
        }
        List<String> postOpen = config.getStringList("Post-Open.Commands");
        if (!postOpen.isEmpty()) {
            report.note("crate-post-open-commands", "%crate%", id, "%commands%", String.join(" | ", postOpen));
        }
        ConfigurationSection milestones = config.getConfigurationSection("Milestones.List");
        if (milestones != null && !milestones.getKeys(false).isEmpty()) {
            report.note("crate-milestones", "%crate%", id, "%amount%", milestones.getKeys(false).size());
        }

        // Rewards come last; they read the crate's source id and display name, which are set
        // above.
        readRewards(crate, config);
        return crate;
    }

    private void readCooldown(PlannedCrate crate, ConfigurationSection config) {
        // The newer section wins. When Enabled is false the cooldown is 0, and a negative Value is
        // clamped to 0.
        if (config.contains("OpeningCooldown")) {
            crate.setOpenCooldownSeconds(config.getBoolean("OpeningCooldown.Enabled")
                    ? Math.max(0, config.getInt("OpeningCooldown.Value")) : 0);
            return;
        }
        int legacy = config.getInt("Opening.Cooldown");
        // A negative legacy value such as -1 cannot be represented, so it is reported as permanent
        // and then stored as 0.
        if (legacy < 0) {
            report.note("crate-cooldown-permanent", "%crate%", crate.getSourceId());
        }
        crate.setOpenCooldownSeconds(Math.max(0, legacy));
    }

    private void readCosts(PlannedCrate crate, ConfigurationSection config) {
        ConfigurationSection options = config.getConfigurationSection("CostOptions");
        // When a CostOptions section exists it fully replaces the legacy Key and Opening.Cost
        // settings.
        if (options != null) {
            readCostOptions(crate, options);
            return;
        }

        crate.setKeyRequired(config.getBoolean("Key.Required"));
        for (String keyId : config.getStringList("Key.Ids")) {
            // Key ids are lowercased to follow the lowercase ids used for keys elsewhere in this
            // reader.
            crate.getKeyIds().add(keyId.toLowerCase(Locale.ROOT));
        }

        ConfigurationSection legacyCost = config.getConfigurationSection("Opening.Cost");
        if (legacyCost == null) {
            return;
        }
        // The plan holds one cost, so the first positive, recognised currency wins and the rest
        // are reported. For {vault: 100, playerpoints: 5}, the 100 is applied and the 5 is
        // dropped. Zero or negative amounts are skipped without a note.
        boolean applied = false;
        for (String currency : legacyCost.getKeys(false)) {
            double amount = legacyCost.getDouble(currency);
            if (amount <= 0) {
                continue;
            }
            if (applied || !applyCurrency(crate, currency, amount)) {
                report.note("crate-cost-dropped", "%crate%", crate.getSourceId(), "%cost%", amount + " " + currency);
            } else {
                applied = true;
            }
        }
    }

    private void readCostOptions(PlannedCrate crate, ConfigurationSection root) {
        // Collects enabled options in file order. Options that are not sections or have Enabled
        // false are ignored, and Enabled defaults to true.
        List<CostOption> options = new ArrayList<>();
        for (String id : root.getKeys(false)) {
            ConfigurationSection section = root.getConfigurationSection(id);
            if (section == null || !section.getBoolean("Enabled", true)) {
                continue;
            }
            CostOption option = new CostOption(id);
            ConfigurationSection entries = section.getConfigurationSection("Entries");
            if (entries != null) {
                for (String entryId : entries.getKeys(false)) {
                    ConfigurationSection entry = entries.getConfigurationSection(entryId);
                    if (entry == null) {
                        continue;
                    }
                    // Entry types other than key and currency are ignored. Repeating the same key
                    // id inside one option keeps the last amount.
                    String type = entry.getString("Type", "").toLowerCase(Locale.ROOT);
                    if (type.equals("key")) {
                        option.keys.put(entry.getString("Key", "").toLowerCase(Locale.ROOT),
                                Math.max(1, entry.getInt("Amount", 1)));
                    } else if (type.equals("currency")) {
                        option.currencies.put(entry.getString("Currency", ""), entry.getDouble("Amount"));
                    }
                }
            }
            // Options whose entries produced nothing usable are discarded before the key/currency
            // split.
            if (!option.isEmpty()) {
                options.add(option);
            }
        }

        List<CostOption> keyOptions = new ArrayList<>();
        for (CostOption option : options) {
            if (!option.keys.isEmpty()) {
                keyOptions.add(option);
            }
        }
        // If any option needs keys, the crate requires keys and the key ids of every such option
        // are merged into its key list.
        if (!keyOptions.isEmpty()) {
            crate.setKeyRequired(true);
            boolean currencyApplied = false;
            for (CostOption option : keyOptions) {
                for (Map.Entry<String, Integer> key : option.keys.entrySet()) {
                    crate.getKeyIds().add(key.getKey());
                    // Only key ids carry over, so an amount above 1 (for example 3 of one key) is
                    // reported.
                    if (key.getValue() > 1) {
                        report.note("crate-key-amount", "%crate%", crate.getSourceId(), "%key%", key.getKey(), "%amount%", key.getValue());
                    }
                }
                // Currencies are considered only from options that also need keys. The first one
                // applyCurrency accepts becomes the cost and later ones are dropped.
                for (Map.Entry<String, Double> currency : option.currencies.entrySet()) {
                    if (currencyApplied || !applyCurrency(crate, currency.getKey(), currency.getValue())) {
                        report.note("crate-cost-dropped", "%crate%", crate.getSourceId(), "%cost%", currency.getValue() + " " + currency.getKey());
                    } else {
                        currencyApplied = true;
                    }
                }
            }
            // Pure-currency options cannot sit beside key requirements here, so each is only named
            // as an alternative.
            for (CostOption option : options) {
                if (option.keys.isEmpty()) {
                    report.note("crate-cost-alternative", "%crate%", crate.getSourceId(), "%option%", option.id);
                }
            }
            return;
        }

        // Without key options every currency across all options competes for the single cost, in
        // option then entry order.
        crate.setKeyRequired(false);
        boolean applied = false;
        for (CostOption option : options) {
            for (Map.Entry<String, Double> currency : option.currencies.entrySet()) {
                if (applied || !applyCurrency(crate, currency.getKey(), currency.getValue())) {
                    report.note("crate-cost-dropped", "%crate%", crate.getSourceId(), "%cost%", currency.getValue() + " " + currency.getKey());
                } else {
                    applied = true;
                }
            }
        }
    }

    /** The single PhoenixCrates cost supports exactly one engine and one amount. */
    boolean applyCurrency(PlannedCrate crate, String currency, double amount) {
        // Rejects non-positive amounts without touching the crate, so callers can report the cost
        // as dropped.
        if (amount <= 0) {
            return false;
        }
        String engine;
        String costCurrency = "";
        // Matching is case-insensitive. Unrecognised names return false and leave the crate's cost
        // unchanged.
        String lower = currency.toLowerCase(Locale.ROOT);
        if (lower.equals("vault") || lower.equals("money") || lower.equals("economy")) {
            engine = "VAULT";
        } else if (lower.equals("playerpoints")) {
            engine = "PLAYERPOINTS";
        } else if (lower.equals("votingplugin")) {
            engine = "VOTINGPLUGIN";
        } else if (lower.equals("xp_level") || lower.equals("exp") || lower.equals("level")) {
            engine = "LEVEL";
        } else if (lower.startsWith("coinsengine_") || lower.startsWith("excellenteconomy_")) {
            engine = "EXCELLENTECONOMY";
            costCurrency = lower.substring(lower.indexOf('_') + 1);
        } else {
            return false;
        }
        // These three setters run only on success, so a rejected currency never half-updates the
        // cost.
        crate.setCostEngine(engine);
        crate.setCostCurrency(costCurrency);
        crate.setCost(amount);
        return true;
    }

    private void readPreviewAndAnimation(PlannedCrate crate, ConfigurationSection config) {
        // animation/preview are read from sections, with a legacy scalar fallback
        if (config.contains("Preview")) {
            // With a Preview section, its Enabled flag decides and defaults to false. Otherwise
            // preview is on exactly when the legacy Preview_Config string exists.
            crate.setPreviewEnabled(config.getBoolean("Preview.Enabled"));
        } else {
            crate.setPreviewEnabled(config.getString("Preview_Config") != null);
        }

        boolean enabled;
        String animation;
        if (config.contains("Animation")) {
            // The section form defaults the id to "default". In the legacy form, enabled implies a
            // non-null id, so the lowercase call below only ever sees a string.
            enabled = config.getBoolean("Animation.Enabled");
            animation = config.getString("Animation.Id", "default");
        } else {
            animation = config.getString("Animation_Config");
            enabled = animation != null;
        }
        if (!enabled) {
            return;
        }

        String lower = animation.toLowerCase(Locale.ROOT);
        // Selectable ids are checked first and take priority. Any other id besides CSGO_OPENING is
        // reported and otherwise dropped.
        if (selectableOpenings.contains(lower)) {
            crate.setSelective(true);
        } else if (lower.equals(CSGO_OPENING)) {
            // only CS:GO maps to an opening phase
            crate.setOpeningPhase(CSGO_PHASE);
            report.note("crate-animation-mapped", "%crate%", crate.getSourceId(),
                    "%animation%", animation, "%target%", CSGO_PHASE);
        } else {
            report.note("crate-animation", "%crate%", crate.getSourceId(), "%animation%", animation);
        }
    }

    private void readBlock(PlannedCrate crate, ConfigurationSection config) {
        // invalid positions are reported and skipped
        for (String serialized : config.getStringList("Block.Positions")) {
            // Each entry is "x,y,z,world". Unparseable entries are reported with their raw text
            // and the rest still load.
            PlannedPlacement placement = parsePosition(serialized);
            if (placement == null) {
                report.note("placement-invalid", "%crate%", crate.getSourceId(), "%position%", serialized);
            } else {
                crate.getPlacements().add(placement);
            }
        }
        // Pushback has no planned equivalent and is only reported.
        if (config.getBoolean("Block.Pushback.Enabled")) {
            report.note("crate-pushback", "%crate%", crate.getSourceId());
        }

        PlannedHologram hologram = crate.getHologram();
        // Enabled is false when absent. A missing Y_Offset of 0 gives a stored offset of 1.0.
        hologram.setEnabled(config.getBoolean("Block.Hologram.Enabled"));
        // EC's offset is shifted up by one block
        hologram.setOffset(1.0D + config.getDouble("Block.Hologram.Y_Offset", 0.0D));
        // global hologram styling: EC config.yml holds the defaults for every crate
        hologram.setLineGap(hologramDefaults.getLineGap());
        hologram.setBillboard(hologramDefaults.getBillboard());
        hologram.setTextOpacity(hologramDefaults.getTextOpacity());
        hologram.setSeeThrough(hologramDefaults.getSeeThrough());
        hologram.setShadow(hologramDefaults.getShadow());
        // The template id defaults to "default" and is lowercased to match the keys in
        // hologramTemplates.
        if (hologram.isEnabled()) {
            String templateId = config.getString("Block.Hologram.Template", "default").toLowerCase(Locale.ROOT);
            List<String> template = hologramTemplates.get(templateId);
            // An unknown template leaves the hologram enabled but with whatever lines it already
            // had, and the gap is reported.
            if (template == null) {
                report.note("hologram-template-missing", "%crate%", crate.getSourceId(), "%template%", templateId);
            } else {
                List<String> lines = new ArrayList<>();
                for (String line : template) {
                    // Each line is tracked before conversion so the summary flags reflect hologram
                    // text too.
                    trackText(line);
                    lines.add(EcText.hologramLine(line));
                }
                hologram.setLines(lines);
            }
        }

        String model = config.getString("Block.Effect.Model", "none");
        // Enabled defaults to true unless the model is "none". Models "none" and "dummy" never
        // produce an effect even when enabled.
        boolean effectEnabled = config.getBoolean("Block.Effect.Enabled", !model.equalsIgnoreCase("none"));
        if (effectEnabled && !model.equalsIgnoreCase("none") && !model.equalsIgnoreCase("dummy")) {
            crate.setEffectModel(model.toLowerCase(Locale.ROOT));
            crate.setEffectParticle(config.getString("Block.Effect.Particle.Name"));
            // Color wins over Color_From. Either may be absent, leaving the effect colour null.
            crate.setEffectColor(config.contains("Block.Effect.Particle.Color")
                    ? config.getString("Block.Effect.Particle.Color")
                    : config.getString("Block.Effect.Particle.Color_From"));
        }
    }

    /** "x,y,z,world"; decimal coordinates are truncated to integers. */
    static PlannedPlacement parsePosition(String serialized) {
        // Returns null rather than throwing, so readBlock can report bad entries. Extra
        // comma-separated parts past the fourth are ignored.
        if (serialized == null) {
            return null;
        }
        String[] parts = serialized.split(",");
        if (parts.length < 4 || parts[3].trim().isEmpty()) {
            return null;
        }
        // The cast truncates toward zero: "10.7,64,-3.2, world" gives world "world" at 10, 64, -3.
        // A non-numeric coordinate yields null.
        try {
            return new PlannedPlacement(parts[3].trim(),
                    (int) Double.parseDouble(parts[0].trim()),
                    (int) Double.parseDouble(parts[1].trim()),
                    (int) Double.parseDouble(parts[2].trim()));
        } catch (NumberFormatException invalid) {
            return null;
        }
    }

    private void readRewards(PlannedCrate crate, ConfigurationSection config) {
        ConfigurationSection list = config.getConfigurationSection("Rewards.List");
        if (list == null) {
            return;
        }
        // Rarity and weight are kept per reward so the chances can be computed after all rewards
        // are known.
        Map<PlannedReward, String> rarityOf = new LinkedHashMap<>();
        Map<PlannedReward, Double> weightOf = new LinkedHashMap<>();
        // Rewards with an empty or unknown rarity fall back to the highest-weighted tier.
        String fallbackRarity = mostCommonRarity();

        for (String id : list.getKeys(false)) {
            ConfigurationSection section = list.getConfigurationSection(id);
            if (section == null) {
                continue;
            }
            PlannedReward reward = readReward(crate, id.toLowerCase(Locale.ROOT), section);
            String rarity = section.getString("Rarity", "").toLowerCase(Locale.ROOT);
            // Weight wins over Chance, Chance defaults to 0, and negative values are clamped to 0.
            double weight = section.contains("Weight")
                    ? section.getDouble("Weight") : section.getDouble("Chance", 0.0D);
            rarityOf.put(reward, rarities.containsKey(rarity) ? rarity : fallbackRarity);
            weightOf.put(reward, Math.max(0.0D, weight));
            crate.getRewards().add(reward);
        }

        // chance = within-rarity share × the rarity's share of the total rarity weight —
        // reproducing EC's two-step draw for any mix of Weight and Chance rewards
        Map<String, Double> rarityTotals = new HashMap<>();
        for (PlannedReward reward : crate.getRewards()) {
            rarityTotals.merge(rarityOf.get(reward), weightOf.get(reward), Double::sum);
        }
        double raritySum = 0.0D;
        for (String rarity : rarityTotals.keySet()) {
            raritySum += rarities.getOrDefault(rarity, 0.0D);
        }
        for (PlannedReward reward : crate.getRewards()) {
            String rarity = rarityOf.get(reward);
            double inRarity = rarityTotals.getOrDefault(rarity, 0.0D);
            double rarityWeight = rarities.getOrDefault(rarity, 0.0D);
            // A zero total for the rarity or for raritySum gives chance 0 instead of dividing by
            // zero.
            double chance = inRarity <= 0 || raritySum <= 0
                    ? 0.0D : (weightOf.get(reward) / inRarity) * (rarityWeight / raritySum) * 100.0D;
            // Rounds to four decimal places.
            reward.setChance(Math.round(chance * 10_000.0D) / 10_000.0D);
        }
    }

    public PlannedReward readReward(PlannedCrate crate, String id, ConfigurationSection section) {
        PlannedReward reward = new PlannedReward(id);
        List<String> commands = section.getStringList("Commands");
        // Without an explicit Type, a reward with commands is COMMAND and one without is ITEM. The
        // value is uppercased before comparison.
        String type = section.getString("Type", commands.isEmpty() ? "ITEM" : "COMMAND").toUpperCase(Locale.ROOT);
        reward.setBroadcast(section.getBoolean("Broadcast"));
        // Permission lists are copied into new ArrayLists so the reward holds its own mutable
        // lists.
        reward.setRestrictedPermissions(new ArrayList<>(section.getStringList("Ignored_For_Permissions")));
        reward.setRequiredPermissions(new ArrayList<>(section.getStringList("Required_Permissions")));
        // Limits are read before items so their notes come first for the reward.
        readLimits(crate, reward, section);

        // PreviewData wins over the legacy Preview entry. The result may be null.
        PlannedItem preview = section.contains("PreviewData")
                ? EcItemReader.read(section, "PreviewData") : EcItemReader.read(section, "Preview");
        List<PlannedItem> items = new ArrayList<>();
        ConfigurationSection itemsData = section.getConfigurationSection("ItemsData");
        // An ItemsData section replaces the legacy Items list entirely. Null reads are skipped,
        // and legacy strings are trimmed with blanks dropped.
        if (itemsData != null) {
            for (String itemKey : itemsData.getKeys(false)) {
                PlannedItem item = EcItemReader.read(itemsData, itemKey);
                if (item != null) {
                    items.add(item);
                }
            }
        } else {
            for (String encoded : section.getStringList("Items")) {
                if (!encoded.trim().isEmpty()) {
                    items.add(new PlannedEncodedItem(encoded.trim()));
                }
            }
        }

        if (type.equals("COMMAND")) {
            // The name defaults to the id capitalised per underscore part, so "gold_coins_x5"
            // shows as "Gold Coins X5".
            String displayName = text(section.getString("Name", capitalize(id)));
            reward.setName(displayName);
            reward.setDescription(texts(section.getStringList("Description")));
            // Command rewards display only the preview item, which may be null; any items read
            // above are not kept.
            reward.setDisplayItem(preview);
            for (String command : commands) {
                trackText(command);
                reward.getCommands().add(EcText.command(command, crate.getSourceId(),
                        crate.getDisplayName(), id, displayName));
            }
            if (section.getStringList("Commands").isEmpty()) {
                report.note("reward-empty", "%crate%", crate.getSourceId(), "%reward%", id);
            }
            return reward;
        }

        // ITEM rewards: hook-typed items feed keys/crates instead of the item pipeline
        for (PlannedItem item : items) {
            // Key and crate hook items turn into grants keyed by lowercased id, and amounts add
            // up. Two entries of one key with amounts 1 and 2 grant 3.
            if (item instanceof PlannedHookItem hook) {
                if ("excellentcrates_key".equals(hook.getSourceProvider())) {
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
        // Item rewards also keep their commands, but the reward-name argument is always the
        // capitalised id rather than a Name setting.
        for (String command : commands) {
            trackText(command);
            reward.getCommands().add(EcText.command(command, crate.getSourceId(), crate.getDisplayName(), id, capitalize(id)));
        }

        // the preview is shown when Custom_Preview (or, without the flag, a preview item) is set; otherwise the first won item
        boolean customPreview = section.contains("Custom_Preview")
                ? section.getBoolean("Custom_Preview") : preview != null;
        // Trace: the preview is used only when it is non-null and either Custom_Preview is on or
        // there are no won items. For example, with Custom_Preview false, a preview set and no won
        // items, the preview is still shown.
        List<PlannedItem> displayable = reward.getWinItems();
        if (!customPreview && !displayable.isEmpty() || preview == null) {
            if (!displayable.isEmpty()) {
                reward.setDisplayItem(displayable.get(0)); // first won item, unmodified
            }
        } else {
            reward.setDisplayItem(preview);
        }
        // Placeholder_Apply is not carried over and is only reported.
        if (section.getBoolean("Placeholder_Apply")) {
            report.note("reward-item-placeholders", "%crate%", crate.getSourceId(), "%reward%", id);
        }
        // Hook items count as items here, so a reward made only of key grants is not reported as
        // empty.
        if (items.isEmpty() && commands.isEmpty()) {
            report.note("reward-empty", "%crate%", crate.getSourceId(), "%reward%", id);
        }
        return reward;
    }

    private void readLimits(PlannedCrate crate, PlannedReward reward, ConfigurationSection section) {
        // unify the three EC dialects into one (enabled, daily?, playerAmt, globalAmt, playerCd, globalCd)
        int playerAmount;
        int globalAmount;
        long playerCooldown;
        long globalCooldown;
        boolean enabled;
        boolean daily;
        // The dialects are checked in this order, and the first section present wins. With none of
        // them the reward keeps no limits.
        if (section.contains("Limits")) {
            enabled = section.getBoolean("Limits.Enabled");
            // CooldownType defaults to DAILY, so any other explicit value switches daily off.
            // Amounts default to -1, which the checks below treat as absent.
            daily = section.getString("Limits.CooldownType", "DAILY").equalsIgnoreCase("DAILY");
            playerAmount = section.getInt("Limits.PlayerAmount", -1);
            globalAmount = section.getInt("Limits.GlobalAmount", -1);
            playerCooldown = section.getLong("Limits.PlayerCooldown");
            globalCooldown = section.getLong("Limits.GlobalCooldown");
        } else if (section.contains("Win_Limit")) {
            boolean playerEnabled = section.getBoolean("Win_Limit.Player.Enabled");
            boolean globalEnabled = section.getBoolean("Win_Limit.Global.Enabled");
            playerCooldown = section.getLong("Win_Limit.Player.Cooldown");
            globalCooldown = section.getLong("Win_Limit.Global.Cooldown");
            enabled = playerEnabled || globalEnabled;
            // In this dialect a cooldown of -2 on either side marks daily mode. Amounts of
            // disabled sides are forced to -1.
            daily = playerCooldown == -2 || globalCooldown == -2;
            playerAmount = playerEnabled ? section.getInt("Win_Limit.Player.Amount", -1) : -1;
            globalAmount = globalEnabled ? section.getInt("Win_Limit.Global.Amount", -1) : -1;
        } else if (section.contains("Win_Limits")) {
            playerAmount = section.getInt("Win_Limits.Amount", -1);
            playerCooldown = section.getLong("Win_Limits.Cooldown");
            // Only a positive amount enables this dialect. There is no global side, so its values
            // are neutral.
            enabled = playerAmount > 0;
            daily = playerCooldown == -2;
            globalAmount = -1;
            globalCooldown = 0;
        } else {
            return;
        }
        if (!enabled) {
            return;
        }

        // In daily mode any non-zero raw cooldown, even 3600, becomes 86400 seconds.
        long playerSeconds = cooldownSeconds(playerCooldown, daily);
        long globalSeconds = cooldownSeconds(globalCooldown, daily);
        if (daily && (playerSeconds > 0 || globalSeconds > 0)) {
            // daily resets become a rolling one-day cooldown
            report.note("reward-daily-cooldown", "%crate%", crate.getSourceId(), "%reward%", reward.getSourceId());
        }
        // A limit is set when there is an amount or a cooldown. A cooldown alone becomes a limit
        // of 1. For example, Limits with PlayerAmount -1 and PlayerCooldown 3600 (non-daily) gives
        // 1 win per 3600 seconds.
        if (playerAmount > 0 || playerSeconds > 0) {
            reward.setPlayerLimit(playerAmount > 0 ? playerAmount : 1);
            reward.setPlayerLimitCooldownSeconds(playerSeconds);
        }
        // The global side follows the same rule, so daily Win_Limit with Global Amount 5 and
        // Cooldown -2 gives 5 wins per 86400 seconds.
        if (globalAmount > 0 || globalSeconds > 0) {
            reward.setGlobalLimit(globalAmount > 0 ? globalAmount : 1);
            reward.setGlobalLimitCooldownSeconds(globalSeconds);
        }
    }

    /** 0 means no cooldown; in daily mode any other value is one day, otherwise negative values count as none. */
    private static long cooldownSeconds(long raw, boolean daily) {
        // 0 is checked first so that daily mode never invents a cooldown where none was
        // configured.
        if (raw == 0) {
            return 0;
        }
        return daily ? DAY_SECONDS : Math.max(0, raw);
    }

    private void readRarities(YamlConfiguration config) {
        ConfigurationSection section = config.getConfigurationSection("Rewards.Rarities");
        // When config.yml defines rarities, rarity.yml is not read at all.
        if (section != null && !section.getKeys(false).isEmpty()) {
            for (String id : section.getKeys(false)) {
                // Weight wins over Chance, and the weight is 0 when both are missing.
                rarities.put(id.toLowerCase(Locale.ROOT), section.getDouble(id + ".Weight", section.getDouble(id + ".Chance", 0.0D)));
            }
            return;
        }
        // older installs keep the tiers in a standalone rarity.yml
        File legacy = new File(folder, "rarity.yml");
        if (legacy.isFile()) {
            YamlConfiguration rarityFile = load(legacy);
            for (String id : rarityFile.getKeys(false)) {
                rarities.put(id.toLowerCase(Locale.ROOT), rarityFile.getDouble(id + ".Weight", rarityFile.getDouble(id + ".Chance", 0.0D)));
            }
        }
        // Also covers a rarity.yml with no entries, so rarities is never empty after this method.
        if (rarities.isEmpty()) {
            // default tiers when none are configured
            rarities.put("common", 70.0D);
            rarities.put("rare", 25.0D);
            rarities.put("mythic", 5.0D);
        }
    }

    // the highest-weighted rarity, used for rewards without a known rarity
    private String mostCommonRarity() {
        // The strict comparison keeps the earliest entry on ties. The result is null only if
        // rarities is empty, which readRarities prevents once it has run.
        String best = null;
        double bestWeight = Double.NEGATIVE_INFINITY;
        for (Map.Entry<String, Double> entry : rarities.entrySet()) {
            if (entry.getValue() > bestWeight) {
                bestWeight = entry.getValue();
                best = entry.getKey();
            }
        }
        return best;
    }

    private void readHologramSettings(YamlConfiguration config) {
        // newer configs use a map, older installs a flat list of lines
        ConfigurationSection templates = config.getConfigurationSection("Crate.Holograms.TemplateList");
        if (templates != null) {
            for (String id : templates.getKeys(false)) {
                // Map-style templates are loaded first; putIfAbsent below keeps them over a legacy
                // template with the same id.
                hologramTemplates.put(id.toLowerCase(Locale.ROOT), templates.getStringList(id + ".Text"));
            }
        }
        ConfigurationSection legacy = config.getConfigurationSection("Crate.Holograms.Templates");
        if (legacy != null) {
            for (String id : legacy.getKeys(false)) {
                hologramTemplates.putIfAbsent(id.toLowerCase(Locale.ROOT), legacy.getStringList(id));
            }
        }
        // A single default template guarantees the "default" lookup in readBlock resolves when
        // nothing is configured.
        if (hologramTemplates.isEmpty()) {
            hologramTemplates.put("default", Arrays.asList("<lyellow><b>%crate_name%</b></lyellow>"));
        }
        // Each styling value is copied only when present, so the initial hologram defaults remain
        // otherwise.
        if (config.contains("Crate.Holograms.LineGap")) {
            hologramDefaults.setLineGap(config.getDouble("Crate.Holograms.LineGap"));
        }
        if (config.contains("Crate.Holograms.Billboard")) {
            hologramDefaults.setBillboard(config.getString("Crate.Holograms.Billboard"));
        }
        if (config.contains("Crate.Holograms.TextOpacity")) {
            hologramDefaults.setTextOpacity(config.getInt("Crate.Holograms.TextOpacity"));
        }
        if (config.contains("Crate.Holograms.SeeThrough")) {
            hologramDefaults.setSeeThrough(config.getBoolean("Crate.Holograms.SeeThrough"));
        }
        if (config.contains("Crate.Holograms.Shadow")) {
            hologramDefaults.setShadow(config.getBoolean("Crate.Holograms.Shadow"));
        }
    }

    private void readSelectableOpenings() {
        File openings = new File(folder, "openings");
        // Without an openings folder, two built-in selectable ids are assumed.
        if (!openings.isDirectory()) {
            // defaults used when there is no openings folder
            selectableOpenings.add("selective_1");
            selectableOpenings.add("selective_3");
            return;
        }
        // With the folder present only files in openings/selectable count, so a missing subfolder
        // leaves the set empty.
        for (File file : yamlFiles(new File(openings, "selectable"))) {
            selectableOpenings.add(fileId(file));
        }
    }

    private String text(String raw) {
        // Tracking happens on the raw string, before conversion could remove the tags or
        // placeholders it looks for.
        trackText(raw);
        return EcText.toLegacy(raw);
    }

    private List<String> texts(List<String> raw) {
        // Conversion keeps line order and count.
        List<String> converted = new ArrayList<>(raw.size());
        for (String line : raw) {
            converted.add(text(line));
        }
        return converted;
    }

    private void trackText(String raw) {
        if (EcText.hasUnsupportedTags(raw)) {
            textSimplified = true;
        }
        // The null check keeps contains from failing on a missing string.
        if (raw != null && raw.contains("%excellentcrates_")) {
            placeholdersKept = true;
        }
    }

    /**
     * Turns an id like "rare_sword" into "Rare Sword".
     */
    static String capitalize(String id) {
        // Empty parts from leading, trailing or doubled underscores are skipped, so "__a__b"
        // becomes "A B". Characters after the first letter keep their case.
        StringBuilder result = new StringBuilder();
        for (String part : id.split("_")) {
            if (!part.isEmpty()) {
                if (result.length() > 0) {
                    result.append(' ');
                }
                result.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1));
            }
        }
        return result.toString();
    }

    static String fileId(File file) {
        // Only the last extension is stripped, then anything outside a-z, 0-9 and underscore
        // becomes an underscore. "Rare-Key.v2.yml" becomes "rare_key_v2".
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        return (dot < 0 ? name : name.substring(0, dot)).toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9_]", "_");
    }

    static List<File> yamlFiles(File folder) {
        // The extension match is case-insensitive. listFiles returns null for a missing folder or
        // a non-directory, which becomes an empty list.
        File[] files = folder.listFiles((dir, name) -> name.toLowerCase(Locale.ROOT).endsWith(".yml"));
        if (files == null) {
            return Collections.emptyList();
        }
        List<File> sorted = new ArrayList<>(Arrays.asList(files));
        // Sorting makes the read order, and so the plan order, independent of filesystem listing
        // order.
        sorted.sort((a, b) -> a.getName().compareToIgnoreCase(b.getName()));
        return sorted;
    }

    static YamlConfiguration load(File file) {
        // A missing path yields an empty configuration rather than an error.
        return file.isFile() ? YamlConfiguration.loadConfiguration(file) : new YamlConfiguration();
    }

    /**
     * One enabled cost option. Key ids map to amounts and currency names map to amounts, both in
     * entry order, which decides which currency applyCurrency accepts first.
     */
    private static final class CostOption {

        private final String id;
        private final Map<String, Integer> keys = new LinkedHashMap<>();
        private final Map<String, Double> currencies = new LinkedHashMap<>();

        private CostOption(String id) {
            this.id = id;
        }

        private boolean isEmpty() {
            return keys.isEmpty() && currencies.isEmpty();
        }
    }
}
