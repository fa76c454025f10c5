/*
 * Reads each ".crate" YAML file in the source plugin's Crates data folder and turns it into one
 * Key and one CrateType that share the file's id. convert loads all files first, then converts
 * them one by one; a file that throws is logged and skipped, so the others still import. Each
 * conversion builds the block type, the key item, the fixed idle effects and the rewards, then
 * registers the key before the crate. Item definitions are parsed by the source plugin's own
 * SaveableItemBuilder, fed the YAML through a FileHandler.
 */
package com.norsavo.phoenixcrates.thirdparty.impl;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.norsavo.phoenixcrates.Crates;
import com.norsavo.phoenixcrates.api.internal.Item;
import com.norsavo.phoenixcrates.api.reward.GuaranteedRewardType;
import com.norsavo.phoenixcrates.facades.CrateFacade;
import com.norsavo.phoenixcrates.lib.common.utils.ParticleEffect;
import com.norsavo.phoenixcrates.lib.common.utils.inventory.ItemBuilder;
import com.norsavo.phoenixcrates.limbo.item.BaseItem;
import com.norsavo.phoenixcrates.managers.crates.CrateType;
import com.norsavo.phoenixcrates.managers.crates.animations.idle.IdleEffect;
import com.norsavo.phoenixcrates.managers.crates.animations.idle.IdleEffectData;
import com.norsavo.phoenixcrates.managers.crates.animations.idle.IdleEffectType;
import com.norsavo.phoenixcrates.managers.crates.type.CrateBlockType;
import com.norsavo.phoenixcrates.managers.keys.Key;
import com.norsavo.phoenixcrates.managers.reward.CustomAlternativeReward;
import com.norsavo.phoenixcrates.managers.reward.CustomReward;
import com.norsavo.phoenixcrates.sdk.compat.Materials;
import com.norsavo.phoenixcrates.thirdparty.Migration;

import java.awt.Color;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import me.PM2.customcrates.SpecializedCrates;
import me.PM2.customcrates.interfaces.files.FileHandler;
import me.PM2.customcrates.interfaces.items.SaveableItem;
import me.PM2.customcrates.interfaces.items.SaveableItemBuilder;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class SpecializedCratesMigration extends Migration {
    /**
     * Null when the source plugin is not loaded, which is what isAvailable checks.
     */
    private final SpecializedCrates plugin;

    public SpecializedCratesMigration() {
        plugin = (SpecializedCrates) Bukkit.getPluginManager().getPlugin("SpecializedCrates");
    }

    @Override
    public boolean isAvailable() {
        return plugin != null;
    }

    @Override
    public String getPluginName() {
        return "SpecializedCrates";
    }

    @Override
    public void convert(Player owner) throws Exception {
        // The files come from a HashMap, so crates are converted in no fixed order.
        for (var crateFile : getFileConfigurations().entrySet()) {
            try {
                convertCrate(crateFile.getKey(), crateFile.getValue());
            } catch (Exception ex) {
                Crates.getLogger().error("SpecializedCrates crate file '" + crateFile.getKey() + ".crate' could not be imported and was skipped.", ex);
            }
        }
    }

    private void convertCrate(String id, FileConfiguration section) throws Exception {
        CrateBlockType crateBlock = extractCrateBlockType(id, section);
        // getBoolean yields false when key.require is absent, so such crates need no key.
        boolean keyRequired = section.getBoolean("key.require");

        // The key takes the crate's id, is never virtual, and glows according to key.glow.
        Key crateKey = new Key(true, id, false, section.getBoolean("key.glow"), BaseItem.from(loadItem(section, "key")));

        List<IdleEffect> idleEffects = Lists.newArrayList(
                new IdleEffect(IdleEffectType.DEFAULT, new IdleEffectData(ParticleEffect.REDSTONE, Color.RED, 0d, 0d, 0d, 1d, 0.1d, 2)),
                new IdleEffect(IdleEffectType.DEFAULT, new IdleEffectData(ParticleEffect.FLAME, Color.WHITE, 0d, 0d, 0d, 2d, 0.1d, 2)),
                new IdleEffect(IdleEffectType.STAR, new IdleEffectData(ParticleEffect.SMOKE_NORMAL, Color.WHITE, 0d, 0d, 0d, 0d, 0d, 2))
        );

        List<CustomReward> rewards = new ArrayList<>();
        ConfigurationSection rewardsSection = section.getConfigurationSection("rewards");

        if (rewardsSection != null) {
            for (String key : rewardsSection.getKeys(false)) {
                ConfigurationSection rewardSection = rewardsSection.getConfigurationSection(key);
                // The item is loaded from the whole file at the reward's display-item path, not
                // from rewardSection.
                ItemBuilder displayItem = ItemBuilder.of(loadItem(section, "rewards." + key + ".display-item"));
                List<String> lore = displayItem.getLore();
                // Lore lines holding the source plugin's %writtenchance% placeholder are dropped.
                for(Iterator<String> iterator = lore.iterator(); iterator.hasNext();) {
                    String line = iterator.next();
                    if(line.contains("%writtenchance%")) iterator.remove();
                }
                displayItem.setLore(lore);
                List<String> commands = new ArrayList<>();
                for(var command : rewardSection.getStringList("commands")) commands.add(translatePlayerPlaceholders(command));
                // give-display-item.value defaults to true. When it is false, the reward hands out
                // no items and only runs its commands.
                List<Item> givenItems = rewardSection.getBoolean("give-display-item.value", true) ?  Lists.newArrayList(BaseItem.from(displayItem.build())) : new ArrayList<>();

                rewards.add(new CustomReward(
                        true,
                        true,
                        key,
                        BaseItem.from(displayItem.build()),
                        givenItems,
                        rewardSection.getDouble("chance"),
                        false,
                        true,
                        false,
                        commands,
                        -1,
                        -1,
                        0L,
                        0L,
                        0L,
                        0L,
                        -1,
                        -1,
                        Lists.newArrayList(),
                        new CustomAlternativeReward()
                ));
            }
        }

        CrateType crateType = CrateFacade.buildDefault(id);
        crateType.markRegistered();
        crateType.setEnabled(section.getBoolean("enabled"));
        // The display name falls back to the crate id when crate.name is absent, gets '&' before
        // hex codes, and is prefixed with the green section-sign code.
        crateType.setDisplayName("§a"+replaceHexColorWithAmpersand(section.getString("crate.name", id)));
        if (crateBlock != null) {
            crateType.setBlockType(crateBlock);
        }
        // Negative costs and cooldowns are clamped to 0.
        crateType.setOpenMoneyCost(Math.max(0, section.getDouble("cost", 0.0)));
        crateType.setOpenCooldownSeconds(Math.max(0, section.getInt("cooldown", 0)));
        crateType.setIdleEffects(idleEffects);
        crateType.setKeyRequired(keyRequired);
        // Each crate is linked only to the key created from its own file.
        crateType.setLinkedKeysIds(Sets.newHashSet(id));
        crateType.setRegisteredRewards(rewards);
        crateType.setGuaranteedRewardType(GuaranteedRewardType.DISABLED);
        registerKey(crateKey);
        registerCrate(crateType);
    }

    /**
     * Maps the source placeholders %playername%, %name% and {name} to %player%, e.g. "give
     * %playername% diamond" becomes "give %player% diamond".
     */
    static String translatePlayerPlaceholders(String command) {
        return command.replace("%playername%", "%player%").replace("%name%", "%player%").replace("{name}", "%player%");
    }

    private CrateBlockType extractCrateBlockType(String id, FileConfiguration section) {
        // Missing materials default to BARRIER. The text is upper-cased and ';' becomes ':' before
        // matching.
        String rawMaterial = section.getString("crate.material", "BARRIER");
        Material blockMaterial = Materials.match(rawMaterial.toUpperCase().replace(";", ":")).orElse(null);
        // Returning null makes convertCrate keep the default block from buildDefault.
        if (blockMaterial == null) {
            Crates.getLogger().warn("SpecializedCrates crate '" + id + "': block '" + rawMaterial + "' is not supported, the default block was used.");
            return null;
        }
        // A player head with a base64 texture string keeps that texture.
        if (Material.PLAYER_HEAD.equals(blockMaterial) && section.isString("crate.base64-texture")) {
            return new CrateBlockType(blockMaterial, section.getString("crate.base64-texture"));
        }
        // The damage value is appended and matched again, e.g. "WOOL" with damage 14 tries
        // "WOOL:14". If that fails, the plain material is used.
        return new CrateBlockType(Materials.match(blockMaterial.name() + ":" + section.getInt("crate.damage")).orElse(blockMaterial));
    }

    /**
     * Every '#' followed by six hex digits gets an '&' before it, e.g. "#00ff00Gold" becomes
     * "&#00ff00Gold".
     */
    public static String replaceHexColorWithAmpersand(String input) {
    	// Group 1 keeps the '#' and group 2 the six digits, so the replacement only inserts '&' in
    	// front.
    	String regex = "(#)([0-9A-Fa-f]{6})";
        String output = input.replaceAll(regex, "&$1$2");
        return output;
    }

    private Map<String, FileConfiguration> getFileConfigurations() {
        // listFiles returns null when the folder is missing or unreadable, which gives an empty
        // map below.
        File cratesFolder = new File(plugin.getDataFolder() + File.separator + "Crates");

        File[] list = cratesFolder.listFiles();

        Map<String, FileConfiguration> fileConfigurations = new HashMap<>();

        if (list == null) {
            return fileConfigurations;
        }

        for (File file : list) {
            if (file.getName().endsWith(".crate")) {
                try {
                    // The id is the name before the last dot, so "vote.crate" maps to "vote". A
                    // file that fails to load is logged and left out.
                    fileConfigurations.put(file.getName().substring(0, file.getName().lastIndexOf(".")),
                            YamlConfiguration.loadConfiguration(file));
                } catch (Exception ex) {
                    Crates.getLogger().error("Error getting file configurations", ex);
                }
            }
        }

        return fileConfigurations;
    }

    public ItemStack loadItem(FileConfiguration section, String path) {
        // A BARRIER stack (DIRT if BARRIER cannot be resolved) is the starting stack that loadItem
        // then fills from the configuration.
        SaveableItem saveableItem = new SaveableItemBuilder(new ItemStack(Materials.orElse("BARRIER", Material.DIRT)));
        // The FileHandler wraps the already-loaded configuration through setData, so the builder
        // reads the given section at path.
        FileHandler fileHandler = new FileHandler(plugin, "", false, false);
        fileHandler.setData(section);
        saveableItem.loadItem(fileHandler, path, null, null, null, null, null, null, null, null);
        return saveableItem.getStack();
    }
}
