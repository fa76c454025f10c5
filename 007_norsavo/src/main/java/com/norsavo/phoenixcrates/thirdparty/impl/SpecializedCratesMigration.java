/*
 * Migrates SpecializedCrates crates by reading each ".crate" YAML file in that plugin's Crates
 * folder. Each file yields one key and one crate that share the file's base name as id, and the
 * crate is linked only to that key. Key and reward display items are loaded through
 * SpecializedCrates' own item loader over the parsed configuration. Rewards come from the
 * "rewards" section, and the crate's block, name, cost and cooldown come from its "crate"
 * settings.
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
import com.norsavo.phoenixcrates.lib.xseries.XMaterial;
import com.norsavo.phoenixcrates.limbo.item.BaseItem;
import com.norsavo.phoenixcrates.managers.crates.CrateType;
import com.norsavo.phoenixcrates.managers.crates.animations.idle.IdleEffect;
import com.norsavo.phoenixcrates.managers.crates.animations.idle.IdleEffectData;
import com.norsavo.phoenixcrates.managers.crates.animations.idle.IdleEffectType;
import com.norsavo.phoenixcrates.managers.crates.type.CrateBlockType;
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

public class SpecializedCratesMigration extends Migration {
    /**
     * This is null when SpecializedCrates is not loaded, and isAvailable checks for that.
     */
    private final SpecializedCrates plugin = (SpecializedCrates) Bukkit.getPluginManager().getPlugin("SpecializedCrates");

    @Override
    public boolean isAvailable() {
        return this.plugin != null;
    }

    @Override
    public String getPluginName() {
        return "SpecializedCrates";
    }

    @Override
    public void convert(Player owner) throws Exception {
        // The files come from a HashMap, so crates and keys are registered in no particular order.
        for (Map.Entry<String, FileConfiguration> crateFile : getFileConfigurations().entrySet()) {
            String id = crateFile.getKey();
            FileConfiguration section = crateFile.getValue();

            CrateBlockType crateBlock = extractCrateBlockType(section);

            // A missing "key.require" reads as false.
            boolean keyRequired = section.getBoolean("key.require");
            // The key takes the crate file's id and is never virtual. Its item is loaded from the
            // file's "key" path.
            Key crateKey = new Key(
                    true, id, false,
                    section.getBoolean("key.glow"),
                    BaseItem.from(loadItem(section, "key"))
            );
            registerKey(crateKey);

            List<IdleEffect> idleEffects = Lists.newArrayList(
                    new IdleEffect(IdleEffectType.DEFAULT, new IdleEffectData(ParticleEffect.REDSTONE, Color.RED, 0, 0, 0, 1, 0.1, 2)),
                    new IdleEffect(IdleEffectType.DEFAULT, new IdleEffectData(ParticleEffect.FLAME, Color.WHITE, 0, 0, 0, 2, 0.1, 2)),
                    new IdleEffect(IdleEffectType.STAR, new IdleEffectData(ParticleEffect.SMOKE_NORMAL, Color.WHITE, 0, 0, 0, 0, 0, 2))
            );

            List<CustomReward> rewards = new ArrayList<>();
            ConfigurationSection rewardsSection = section.getConfigurationSection("rewards");
            if (rewardsSection != null)
                for (String key : rewardsSection.getKeys(false)) {
                    ConfigurationSection rewardSection = rewardsSection.getConfigurationSection(key);
                    // The display item path is resolved from the root of the whole file, so the
                    // full "rewards.<key>.display-item" path is given.
                    ItemBuilder displayItem = ItemBuilder.of(loadItem(section, "rewards." + key + ".display-item"));
                    List<String> lore = displayItem.getLore();
                    // Lore lines that contain the written-chance placeholder are removed, and the
                    // remaining lines are written back onto the item.
                    for (Iterator<String> iterator = lore.iterator(); iterator.hasNext();) {
                        String line = iterator.next();
                        if (line.contains("%writtenchance%"))
                            iterator.remove();
                    }
                    displayItem.setLore(lore);

                    List<String> commands = new ArrayList<>(rewardSection.getStringList("commands"));

                    // The display item is also given as the reward unless
                    // "give-display-item.value" is explicitly false.
                    List<Item> givenItems = rewardSection.getBoolean("give-display-item.value", true) ? Lists.newArrayList(BaseItem.from(displayItem.build())) : new ArrayList<>();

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
                            0, 0, 0, 0, -1, -1, Lists.<String>newArrayList(), new CustomAlternativeReward()
                    ));
                }

            CrateType crateType = CrateFacade.buildDefault(id);
            crateType.markRegistered();
            crateType.setEnabled(section.getBoolean("enabled"));
            // The name is prefixed with the legacy green colour code, and its hex colours get an
            // "&" in front.
            crateType.setDisplayName("§a" + replaceHexColorWithAmpersand(section.getString("crate.name")));
            crateType.setBlockType(crateBlock);
            // Negative costs and cooldowns are clamped to 0, so a cost of -5 becomes 0.
            crateType.setOpenMoneyCost(Math.max(0, section.getDouble("cost", 0.0)));
            crateType.setOpenCooldownSeconds(Math.max(0, section.getInt("cooldown", 0)));
            crateType.setIdleEffects(idleEffects);
            crateType.setKeyRequired(keyRequired);
            // The crate links only to the key registered above under the same id.
            crateType.setLinkedKeysIds(Sets.newHashSet(id));
            crateType.setRegisteredRewards(rewards);
            crateType.setGuaranteedRewardType(GuaranteedRewardType.DISABLED);

            registerCrate(crateType);
        }
    }

    private CrateBlockType extractCrateBlockType(FileConfiguration section) {
        // The material defaults to BARRIER. It is upper-cased with ";" turned into ":", so
        // "wool;14" is matched as "WOOL:14". An unmatched name throws IllegalStateException
        // quoting the raw setting.
        XMaterial blockMaterial = XMaterial.matchXMaterial(section.getString("crate.material", "BARRIER").toUpperCase().replace(";", ":")).orElseThrow(() -> new IllegalStateException("Unknown material \"" + section.getString("crate.material") + "\""));
        // A player head uses its base64 texture only when that setting is a string.
        if (XMaterial.PLAYER_HEAD.equals(blockMaterial) && section.isString("crate.base64-texture"))
            return new CrateBlockType(blockMaterial, section.getString("crate.base64-texture"));
        // The material is matched again with the damage value appended. A missing damage reads as
        // 0, giving, for example, "WOOL:0".
        return new CrateBlockType(XMaterial.matchXMaterial(blockMaterial.name() + ":" + section.getInt("crate.damage")).get());
    }

    /**
     * Puts "&" before every "#" that is followed by six hex digits, so "#ff00aa" becomes
     * "&#ff00aa".
     */
    public static String replaceHexColorWithAmpersand(String input) {
        String regex = "(#)([0-9A-Fa-f]{6})";
        String output = input.replaceAll(regex, "&$1$2");
        return output;
    }

    private Map<String, FileConfiguration> getFileConfigurations() {
        File cratesFolder = new File(plugin.getDataFolder() + File.separator + "Crates");
        // A missing Crates folder makes listFiles return null, which yields an empty map.
        File[] list = cratesFolder.listFiles();
        Map<String, FileConfiguration> fileConfigurations = new HashMap<>();
        if (list == null)
            return fileConfigurations;
        for (File file : list) {
            if (!file.getName().endsWith(".crate"))
                continue;
            try {
                // The id is the file name before its last dot, so "vote.crate" becomes "vote". A
                // file that fails to load is logged and skipped.
                fileConfigurations.put(file.getName().substring(0, file.getName().lastIndexOf(".")),
                        YamlConfiguration.loadConfiguration(file));
            } catch (Exception ex) {
                Crates.getLogger().error("Error getting file configurations", ex);
            }
        }
        return fileConfigurations;
    }

    public ItemStack loadItem(FileConfiguration section, String path){
        // The item starts as a barrier item, or dirt through XMaterial.or, and is then filled from
        // the configuration at the given path.
        SaveableItem saveableItem = new SaveableItemBuilder(XMaterial.BARRIER.or(XMaterial.DIRT).parseItem());
        // The parsed configuration is handed to SpecializedCrates' FileHandler so that its item
        // loader can read from it.
        FileHandler fileHandler = new FileHandler(plugin, "", false, false);
        fileHandler.setData(section);
        saveableItem.loadItem(fileHandler, path, null, null, null, null, null, null, null, null);
        return saveableItem.getStack();
    }
}
