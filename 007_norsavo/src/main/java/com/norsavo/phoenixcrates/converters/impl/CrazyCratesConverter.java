/*
 * Migrates each crate loaded by CrazyCrates into a PhoenixCrates crate type. convert walks
 * CrazyCrates' crates and gives each one the same fixed idle particles and three-phase opening. It
 * turns every prize into a CrateReward whose chance is that prize's share of the total weight. It
 * then builds a chest-block CrateType keyed by the cleaned crate name and either registers it or,
 * past the size check, only saves it and tells the player.
 */
package com.norsavo.phoenixcrates.converters.impl;

import com.badbones69.crazycrates.CrazyCrates;
import com.badbones69.crazycrates.api.builders.ItemBuilder;
import com.badbones69.crazycrates.api.objects.Crate;
import com.badbones69.crazycrates.api.objects.Prize;
import com.google.common.collect.Lists;
import com.norsavo.phoenixcrates.PhoenixCrates;
import com.norsavo.phoenixcrates.converters.Converter;
import com.norsavo.phoenixcrates.lib.common.utils.ParticleEffect;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.objects.ComplexMaterial;
import com.norsavo.phoenixcrates.lib.common.utils.utility.ReflectionUtil;
import com.norsavo.phoenixcrates.lib.xseries.XMaterial;
import com.norsavo.phoenixcrates.managers.CratesManager;
import com.norsavo.phoenixcrates.managers.crates.CrateExtraSettings;
import com.norsavo.phoenixcrates.managers.crates.CrateType;
import com.norsavo.phoenixcrates.managers.crates.animations.idle.IdleEffect;
import com.norsavo.phoenixcrates.managers.crates.animations.idle.IdleEffectData;
import com.norsavo.phoenixcrates.managers.crates.animations.idle.IdleEffectType;
import com.norsavo.phoenixcrates.managers.crates.animations.opening.OpeningPhase;
import com.norsavo.phoenixcrates.managers.crates.animations.opening.OpeningPhaseType;
import com.norsavo.phoenixcrates.managers.crates.animations.opening.PhaseType;
import com.norsavo.phoenixcrates.managers.crates.animations.opening.data.ColoredOpeningPhaseData;
import com.norsavo.phoenixcrates.managers.crates.animations.opening.data.EmptyOpeningPhaseData;
import com.norsavo.phoenixcrates.managers.crates.engine.vanilla_block.VanillaBlockEngineData;
import com.norsavo.phoenixcrates.managers.crates.milestones.MilestoneType;
import com.norsavo.phoenixcrates.managers.crates.type.CrateBlockType;
import com.norsavo.phoenixcrates.managers.crates.type.CrateKey;
import com.norsavo.phoenixcrates.managers.crates.type.list.OpeningAnimationList;
import com.norsavo.phoenixcrates.managers.crates.type.reward.CrateAlternativeReward;
import com.norsavo.phoenixcrates.managers.crates.type.reward.CrateReward;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;

public class CrazyCratesConverter implements Converter {
    /**
     * Set by looking up the CrazyCrates plugin by name at construction; it is null when that
     * plugin is absent, and that is what isAvailable reports.
     */
    private final CrazyCrates plugin;
    public CrazyCratesConverter() {
        plugin = (CrazyCrates) Bukkit.getPluginManager().getPlugin("CrazyCrates");
    }

    @Override
    public boolean isAvailable() {
        return plugin != null;
    }

    @Override
    public String getPluginName() {
        return "CrazyCrates";
    }

    @Override
    public void convert(Player viewer) throws Exception {
        // Crates are read through the static CrazyCrates accessor. Each crate produces one
        // CrateType, and the loop never stops early: it only switches from registering to saving.
        for (Crate crate : CrazyCrates.getPlugin().getCrateManager().getCrates()) {
            List<IdleEffect> idleEffects = Lists.newArrayList();

            // Every crate gets the same three idle effects: a red redstone and a white flame
            // DEFAULT effect, which differ in the fourth numeric argument (1.0 versus 2.0), plus a
            // white smoke STAR effect.
            idleEffects.add(new IdleEffect(IdleEffectType.DEFAULT, new IdleEffectData(
                    ParticleEffect.REDSTONE,
                    Color.RED,
                    0.00d,
                    0.00d,
                    0.00d,
                    1.00d,
                    0.1d,
                    2
            )));

            idleEffects.add(new IdleEffect(IdleEffectType.DEFAULT, new IdleEffectData(
                    ParticleEffect.FLAME,
                    Color.WHITE,
                    0.00d,
                    0.00d,
                    0.00d,
                    2.00d,
                    0.1d,
                    2
            )));

            idleEffects.add(new IdleEffect(IdleEffectType.STAR, new IdleEffectData(
                    ParticleEffect.SMOKE_NORMAL,
                    Color.WHITE,
                    0.00d,
                    0.00d,
                    0.00d,
                    0.00d,
                    0.0d,
                    2
            )));

            // The opening is fixed: DEFAULT first, NONE second, and a white-coloured DEFAULT
            // third.
            OpeningAnimationList openingAnimations = new OpeningAnimationList(
                    new OpeningPhase(
                            OpeningPhaseType.getPhaseById(PhaseType.FIRST, "DEFAULT").get(),
                            new EmptyOpeningPhaseData()
                    ),
                    new OpeningPhase(
                            OpeningPhaseType.getPhaseById(PhaseType.SECOND, "NONE").get(),
                            new EmptyOpeningPhaseData()
                    ),
                    new OpeningPhase(
                            OpeningPhaseType.getPhaseById(PhaseType.THIRD, "DEFAULT").get(),
                            new ColoredOpeningPhaseData(Color.WHITE)
                    )
            );

            List<String> defaultHologramText = Lists.newArrayList(
                    "&e&l%name% Crate",
                    "",
                    "&7Right-Click to Open!",
                    "&7Left-Click to Preview!"
            );

            // Weights are summed first so each chance can be a percentage of the whole; weights 1
            // and 3 give a total of 4 and chances of 25 and 75.
            double totalWeight = 0;
            for (Prize rawReward : crate.getPrizes()) {
                totalWeight += rawReward.getWeight();
            }

            List<CrateReward> registeredRewards = new ArrayList<>();
            int i = 0;
            for (Prize rawReward : crate.getPrizes()) {
                List<ItemStack> items = new ArrayList<>();

                for (ItemBuilder builder : rawReward.getItemBuilders()) {
                    items.add(builder.asItemStack());
                }

                // A prize whose builders yield no items is marked virtual, and its cloned display
                // item is then added so the item list is never empty.
                boolean virtual = items.isEmpty();

                if(items.isEmpty()) {
                    items.add(rawReward.getDisplayItem(crate).clone());
                }

                double chance = 0;
                // A weight of zero or below leaves the chance at 0 without dividing; this also
                // covers a total of 0 when every weight is 0.
                if (rawReward.getWeight() > 0) {
                    chance = (rawReward.getWeight() / totalWeight) * 100;
                }

                List<String> commands = new ArrayList<>(rawReward.getCommands());

                // Ids count up from 0 in prize order as "reward_ 0", "reward_ 1", keeping the
                // space. Permissions are read by reflection from Prize's permissions field and
                // copied into a new list. The alternative is a fixed diamond-pickaxe entry with
                // all flags false.
                CrateReward reward = new CrateReward(
                        true,
                        "reward_ " + i++,
                        rawReward.getDisplayItem(crate).clone(),
                        items,
                        chance,
                        virtual,
                        false,
                        commands,
                        -1,
                        new ArrayList<>((Collection<? extends String>) ReflectionUtil.getField(Prize.class,"permissions",rawReward)),
                        new CrateAlternativeReward(false,
                                new ItemStack(Material.DIAMOND_PICKAXE),
                                "§aAlternative Item",
                                false,
                                false,
                                new ArrayList<>()
                        )
                );
                registeredRewards.add(reward);
            }

            // Colour codes are stripped, the name is lowercased and spaces become underscores, so
            // "§6Vote Crate" becomes "vote_crate" and the permission becomes
            // phoenixcrates.crate.vote_crate.
            String id = ChatColor.stripColor(crate.getCrateName()).toLowerCase().replace(" ","_");
            // Uses a chest block with the vanilla block engine, the original coloured name, the
            // hologram lines and height from CrazyCrates, and the CrazyCrates key item, with
            // milestones unset.
            CrateType crateType = new CrateType(
                    false,
                    true,
                    id,
                    crate.getCrateName(),
                    new CrateBlockType(new ComplexMaterial(XMaterial.CHEST)),
                    new VanillaBlockEngineData(),
                    0.00d,
                    0,
                    true,
                    false,
                    false,
                    "phoenixcrates.crate." + id,
                    idleEffects,
                    openingAnimations,
                    crate.getHologram().getMessages(),
                    crate.getHologram().getHeight(),
                    "default_rewards_preview",
                    new CrateKey(
                            true,
                            false,
                            true,
                            crate.getKey()
                    ),
                    registeredRewards,
                    MilestoneType.NOTSET,
                    new HashMap<>(),
                    new CrateExtraSettings()
            );

            CratesManager cratesManager = ((PhoenixCrates) JavaPlugin.getPlugin(PhoenixCrates.class)).getCratesManager();
            // The count is taken before this crate is added: with five registered types the check
            // passes and the crate is registered, while at six or more it is only saved.
            if(cratesManager.getRegisteredTypes().size() > 5) {
                viewer.sendMessage("§eCrate \"" + crateType.getDisplayName() + "\" was migrated but was not loaded because it exceeded the limit of 5 crates");
                viewer.sendMessage("§dConsider using our premium version to unlock more than 5 crates.");
                cratesManager.saveCrateType(crateType);
                continue;
            }

            cratesManager.registerCrateType(crateType,true);
        }
    }
}
