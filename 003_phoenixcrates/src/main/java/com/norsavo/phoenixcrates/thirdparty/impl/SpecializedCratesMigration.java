/*
 * Reads each ".crate" YAML file in the SpecializedCrates "Crates" data folder and rebuilds it as a
 * PhoenixCrates key and crate. For each file, convert works out the crate block from the material
 * settings and registers a key named after the file. It then turns every entry under "rewards"
 * into a CustomReward, builds a CrateType with a fixed set of idle particle effects, and registers
 * it. Item sections are parsed through SpecializedCrates' own item loader, so convert relies on
 * the plugin instance that isAvailable checks. Files come from a HashMap, so crates are registered
 * in no fixed order.
 */
package com.norsavo.phoenixcrates.thirdparty.impl;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.norsavo.phoenixcrates.Crates;
import com.norsavo.phoenixcrates.api.internal.Item;
import com.norsavo.phoenixcrates.api.reward.GuaranteedRewardType;
import com.norsavo.phoenixcrates.api.reward.RewardsMode;
import com.norsavo.phoenixcrates.lib.common.utils.ParticleEffect;
import com.norsavo.phoenixcrates.lib.common.utils.inventory.ItemBuilder;
import com.norsavo.phoenixcrates.lib.xseries.XMaterial;
import com.norsavo.phoenixcrates.limbo.item.BaseItem;
import com.norsavo.phoenixcrates.managers.crates.CrateType;
import com.norsavo.phoenixcrates.managers.crates.animations.idle.IdleEffect;
import com.norsavo.phoenixcrates.managers.crates.animations.idle.IdleEffectData;
import com.norsavo.phoenixcrates.managers.crates.animations.idle.IdleEffectType;
import com.norsavo.phoenixcrates.managers.crates.engine.vanilla_block.VanillaBlockEngineData;
import com.norsavo.phoenixcrates.managers.crates.type.CrateBlockType;
import com.norsavo.phoenixcrates.managers.crates.type.list.OpeningAnimationList;
import com.norsavo.phoenixcrates.managers.keys.Key;
import com.norsavo.phoenixcrates.managers.reward.CustomAlternativeReward;
import com.norsavo.phoenixcrates.managers.reward.CustomReward;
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
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Migration class for Specialized Crates plugin
 */
public class SpecializedCratesMigration extends Migration {
    
    /**
     * Looked up once when the migration is constructed; it stays null if SpecializedCrates is not
     * loaded at that moment.
     */
    private final SpecializedCrates plugin = (SpecializedCrates) Bukkit.getPluginManager().getPlugin("SpecializedCrates");

    public SpecializedCratesMigration() {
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
    public void convert(Player executor) throws Exception {
        Map<String, FileConfiguration> fileConfigurations = getFileConfigurations();
        // Each entry's key is the file name without its extension and becomes the crate id, key
        // name and permission suffix.
        for (Map.Entry<String, FileConfiguration> fromLoaderCrate :
                fileConfigurations.entrySet()) {
            final String id = fromLoaderCrate.getKey();
            final FileConfiguration section = fromLoaderCrate.getValue();
            // Create necessary data
            final CrateBlockType crateBlock = extractCrateBlockType(section);
            // Bukkit's getBoolean yields false when "key.require" is absent, so such crates open
            // without a key.
            final boolean keyRequired = section.getBoolean("key.require");
            // The key item is parsed from the file's "key" section, and its glow comes from
            // "key.glow".
            final Key crateKey = new Key(true, id, false, section.getBoolean("key.glow"), BaseItem.from(loadItem(section, "key")));
            // The key is registered under the same id that the crate's key set lists further down.
            Crates.getKeysManager().registerKey(crateKey, true);
            // These three effects are the same for every migrated crate; nothing from the source
            // file affects them.
            List<IdleEffect> idleEffects = Lists.newArrayList(
                    new IdleEffect(IdleEffectType.DEFAULT, new IdleEffectData(
                            ParticleEffect.REDSTONE, Color.RED, 0D, 0D, 0D, 1D, 0.1D, 2
                    )),
                    new IdleEffect(IdleEffectType.DEFAULT, new IdleEffectData(
                            ParticleEffect.FLAME, Color.WHITE, 0D, 0D, 0D, 2D, 0.1D, 2
                    )),
                    new IdleEffect(IdleEffectType.STAR, new IdleEffectData(
                            ParticleEffect.SMOKE_NORMAL, Color.WHITE, 0D, 0D, 0D, 0D, 0D, 2
                    ))
            );
            
            // Start listing the rewards
            List<CustomReward> rewards = new ArrayList<>();
            ConfigurationSection rewardsSection = section.getConfigurationSection("rewards");
            if (rewardsSection != null) {
                for (String key : rewardsSection.getKeys(false)) {
                    final ConfigurationSection rewardSection = rewardsSection.getConfigurationSection(key);
                    // loadItem is given the whole file plus a full dotted path, not rewardSection,
                    // because it resolves paths from the file root.
                    final ItemBuilder displayItem = ItemBuilder.of(loadItem(section, "rewards." + key + ".display-item"));
                    final List<String> lore = displayItem.getLore();
                    // Lines holding the %writtenchance% placeholder are dropped through the
                    // iterator, so the list can change while it is traversed; for example, lore
                    // ["Rare", "Chance: %writtenchance%"] becomes ["Rare"].
                    final Iterator<String> iterator = lore.iterator();
                    while (iterator.hasNext()) {
                        String line = iterator.next();
                        if (line.contains("%writtenchance%")) {
                           iterator.remove();
                        }
                    }
                    displayItem.setLore(lore);
                    // The list is copied so it can be rewritten in place, and every command gets a
                    // "*" prefix; for example, "give %player% diamond" becomes "*give %player%
                    // diamond".
                    final List<String> commands = new ArrayList<>(rewardSection.getStringList("commands"));
                    for (int i = 0; i < commands.size(); i++) {
                        commands.set(i, "*" + commands.get(i));
                    }
                    // The display item is built twice, so the preview and the single delivered
                    // item are separate stacks. A missing "chance" reads as 0.
                    rewards.add(new CustomReward(
                            true, key, BaseItem.from(displayItem.build()),
                                Lists.newArrayList(new Item[]{BaseItem.from(displayItem.build())}),
                            rewardSection.getDouble("chance"),
                            false,
                            commands,
                            -1, -1,
                            Lists.newArrayList(),
                            new CustomAlternativeReward()
                    ));
                }
            }
            // A hex color in the name gains an ampersand and the name is prefixed with §a.
            // Negative cost or cooldown is clamped to 0, so a cost of -5 becomes 0. The permission
            // is "phoenixcrates.crate" joined directly to the id, so "vote" gives
            // "phoenixcrates.cratevote".
            CrateType crateType = new CrateType(
                    true, section.getBoolean("enabled"), id,
                    "§a" + replaceHexColorWithAmpersand(section.getString("crate.name")),
                    crateBlock,
                    new VanillaBlockEngineData(),
                    Math.max(0, section.getDouble("cost", 0)),
                    Math.max(0, section.getInt("cooldown", 0)),
                    true,
                    false,
                    false,
                    "phoenixcrates.crate"+id,
                    idleEffects,
                    new OpeningAnimationList(),
                    section.getStringList("hologram.lines"),
                    0,
                    "default_rewards_preview",
                    "default_select_reward",
                    keyRequired,
                    Sets.newHashSet(id),
                    "&ePlayer &a%player% &ejust got &6\"%reward%\" &ereward from the crate &6%crate%&e!",
                    RewardsMode.RANDOM,
                    rewards,
                    GuaranteedRewardType.DISABLED
            );

            registerCrate(crateType);
        }
    }

    private CrateBlockType extractCrateBlockType(FileConfiguration section) {
        // The material defaults to BARRIER, is upper-cased, and has ";" turned into ":", so
        // "wool;14" becomes "WOOL:14". An unknown name throws, and the exception leaves convert,
        // so crates later in the map are not migrated.
        final XMaterial blockMaterial = XMaterial.matchXMaterial(
                section.getString("crate.material", "BARRIER")
                        .toUpperCase().replace(";", ":")
        ).orElseThrow(
                () -> new IllegalStateException("Unknown material \"" + section.getString("crate.material") + "\"")
        );
        // A player head keeps its custom texture only when "crate.base64-texture" is a string.
        if (XMaterial.PLAYER_HEAD.equals(blockMaterial) &&
                section.isString("crate.base64-texture")) {
            return new CrateBlockType(blockMaterial, section.getString("crate.base64-texture"));
        }
        // Otherwise the material is matched again with the damage appended, so WOOL with damage 14
        // becomes "WOOL:14"; a missing damage reads as 0.
        return new CrateBlockType(
                XMaterial.matchXMaterial(
                        blockMaterial.name() + ":" + section.getInt("crate.damage")
                ).get()
        );
    }

    public static String replaceHexColorWithAmpersand(String input) {
        String regex = "(#)([0-9A-Fa-f]{6})";
        // Group 1 is the "#" and group 2 is the six hex digits, so "#FF0000Crate" becomes
        // "&#FF0000Crate"; shorter codes such as "#F00" stay unchanged.
        String output = input.replaceAll(regex, "&$1$2");
        return output;
    }
    
    private Map<String, FileConfiguration> getFileConfigurations() {
        final File cratesFolder = new File(plugin.getDataFolder() + File.separator + "Crates");
        final File[] list = cratesFolder.listFiles();
        final Map<String, FileConfiguration> fileConfigurations = new HashMap<>();
        // listFiles returns null when the folder is missing or is not a directory, and an empty
        // map makes convert do nothing.
        if (list == null) {
            return fileConfigurations;
        }
        for (File file : list) {
            // The id is the text before the last dot, so "vote.crate" gives "vote"; files with any
            // other extension are ignored.
            if (file.getName().endsWith(".crate")) {
                try {
                    fileConfigurations.put(
                            file.getName().substring(0, file.getName().lastIndexOf(".")),
                            YamlConfiguration.loadConfiguration(file)
                    );
                } catch (Exception ex) {
                    // A file that fails to load is logged and skipped, and the remaining files are
                    // still read.
                    Crates.getLogger().error("Error getting file configurations", ex);
                }
            }
        }
        return fileConfigurations;
    }

    public ItemStack loadItem(FileConfiguration section, String path) {
        // The builder starts from a barrier item, or dirt when barrier cannot be parsed, and this
        // stack serves as the base before the section is read.
        SaveableItem saveableItem = new SaveableItemBuilder(
                XMaterial.BARRIER.or(XMaterial.DIRT).parseItem()
        );
        // The handler wraps the given configuration instead of a file on disk, so
        // SpecializedCrates reads the item straight from the data passed in.
        FileHandler fileHandler = new FileHandler(plugin, "", false , false);
        fileHandler.setData(section);
        saveableItem.loadItem(fileHandler, path, null, null, null,
                null, null, null, null, null);
        return saveableItem.getStack();
    }
}
