/*
 * Migrates each crate from the CustomCrates plugin into a PhoenixCrates crate type. For each
 * crate, convert reads its settings and applies the same fixed idle particles and opening phases.
 * It maps each prize entry to a CrateReward, rewriting commands and copying the prize's chance. It
 * then builds a CrateType from the crate's identifier, block, hologram lines and key, and
 * registers it or, past the size check, only saves it and informs the player.
 */
package com.norsavo.phoenixcrates.converters.impl;

import com.google.common.collect.Lists;
import com.norsavo.phoenixcrates.PhoenixCrates;
import com.norsavo.phoenixcrates.converters.Converter;
import com.norsavo.phoenixcrates.lib.common.utils.ParticleEffect;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.objects.ComplexMaterial;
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
import java.util.HashMap;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;

import xyz.ufactions.customcrates.CustomCrates;
import xyz.ufactions.customcrates.crates.Crate;
import xyz.ufactions.customcrates.crates.CrateSettings;
import xyz.ufactions.customcrates.crates.Prize;
import xyz.ufactions.customcrates.libs.RandomizableList;

public class CustomCratesConverter implements Converter {
    /**
     * Set by looking up the CustomCrates plugin by name; null when absent, which isAvailable
     * reports, and convert dereferences it directly.
     */
    private final CustomCrates plugin;
    public CustomCratesConverter() {
        plugin = (CustomCrates) Bukkit.getPluginManager().getPlugin("CustomCrates");
    }


    @Override
    public boolean isAvailable() {
        return plugin != null;
    }

    @Override
    public String getPluginName() {
        return "CustomCrates";
    }

    @SuppressWarnings("deprecation")
    @Override
    public void convert(Player viewer) throws Exception {
        // Each CustomCrates crate is converted from its settings object. Every crate yields one
        // CrateType whether it is registered or only saved.
        for(Crate instance : plugin.getCratesManager().getCrates()) {
            CrateSettings crate = instance.getSettings();
            List<IdleEffect> idleEffects = Lists.newArrayList();

            // Three fixed idle effects: a red redstone and a white flame DEFAULT effect, which
            // differ only in colour and the fourth value, and a white smoke STAR effect.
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

            // Phases are fixed as DEFAULT, NONE and a white DEFAULT, the same for every crate.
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



            List<CrateReward> registeredRewards = new ArrayList<>();
            int i = 0;
            // Prizes arrive as entries of a randomizable list whose objects are cast to Prize;
            // each entry becomes one reward.
            for (RandomizableList.Entry entry : crate.getPrizes()) {
                Prize rawReward = (Prize) entry.getObject();

                List<String> commands = new ArrayList<>(rawReward.getCommands());
                for(int x = 0; x < commands.size(); x++) {
                    if(commands.get(x).startsWith("[bc]")) {
                        commands.set(x,commands.get(x).replace("[bc]","/say "));
                    }

                    commands.set(x,"*" + commands.get(x));
                }

                // Ids are numbered "reward_ 0", "reward_ 1" in list order. The item builder is
                // built twice, once for the display and once for the single item. The chance is
                // copied unchanged, every reward is marked virtual, and the permission list is
                // empty.
                CrateReward reward = new CrateReward(
                        true,
                        "reward_ " + i++,
                        rawReward.getItemBuilder().build(),
                        Lists.newArrayList(rawReward.getItemBuilder().build()),
                        rawReward.getChance(),
                        true,
                        false,
                        commands,
                        -1,
                        new ArrayList<>(),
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

            // The id comes from the identifier with colours stripped, lowercased and spaces turned
            // into underscores, so "Vote Crate" gives "vote_crate" and permission
            // phoenixcrates.crate.vote_crate.
            String id = ChatColor.stripColor(crate.getIdentifier()).toLowerCase().replace(" ","_");
            // The block material is matched from the crate's block through XMaterial. Hologram
            // lines come from the crate with height 0, and the key keeps the source glow flag and
            // built key item.
            CrateType crateType = new CrateType(
                    false,
                    true,
                    id,
                    crate.getDisplay(),
                    new CrateBlockType(new ComplexMaterial(XMaterial.matchXMaterial(crate.getBlock()))),
                    new VanillaBlockEngineData(),
                    0.00d,
                    0,
                    true,
                    false,
                    false,
                    "phoenixcrates.crate." + id,
                    idleEffects,
                    openingAnimations,
                    crate.getHolographicLines(),
                    0.00d,
                    "default_rewards_preview",
                    new CrateKey(
                            true,
                            false,
                            crate.getKey().isGlowing(),
                            crate.getKey().build()
                    ),
                    registeredRewards,
                    MilestoneType.NOTSET,
                    new HashMap<>(),
                    new CrateExtraSettings()
            );

            CratesManager cratesManager = ((PhoenixCrates) JavaPlugin.getPlugin(PhoenixCrates.class)).getCratesManager();
            // The check counts types registered before this one: at five it still registers, and
            // at six or more the type is only saved and the player receives two messages.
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
