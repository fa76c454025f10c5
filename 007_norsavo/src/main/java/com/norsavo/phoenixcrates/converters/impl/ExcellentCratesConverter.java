/*
 * Reads every crate from the ExcellentCrates plugin and rebuilds each one as a PhoenixCrates
 * CrateType, then hands it to the CratesManager. Each source crate is converted on its own: first
 * its rewards are turned into CrateRewards, then the CrateType is assembled. Only the name, open
 * cost, cooldown, permission, key requirement and rewards come from the source crate. Every crate
 * gets the same fixed idle particles, opening phases, hologram lines, chest block and
 * tripwire-hook key. convert dereferences the looked-up plugin, so callers check isAvailable
 * first.
 */
package com.norsavo.phoenixcrates.converters.impl;

import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.norsavo.phoenixcrates.PhoenixCrates;
import com.norsavo.phoenixcrates.converters.Converter;
import com.norsavo.phoenixcrates.lib.common.utils.ParticleEffect;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.objects.ComplexMaterial;
import com.norsavo.phoenixcrates.lib.common.utils.inventory.ItemBuilder;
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
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;

import su.nightexpress.excellentcrates.CratesPlugin;
import su.nightexpress.excellentcrates.crate.impl.Crate;
import su.nightexpress.excellentcrates.crate.impl.Reward;

public class ExcellentCratesConverter implements Converter {

    /**
     * Resolved once, when the converter is constructed; it is null when no plugin by that name is
     * loaded, and isAvailable reports exactly that.
     */
    private final CratesPlugin plugin = (CratesPlugin) Bukkit.getPluginManager().getPlugin("ExcellentCrates");

    @Override
    public boolean isAvailable() {
        return plugin != null;
    }

    @Override
    public String getPluginName() {
        return "ExcellentCrates";
    }

    @Override
    public void convert(Player viewer) throws Exception {
        // An exception on one crate leaves convert and stops the loop, while crates handled
        // earlier stay registered or saved.
        for (Crate crate : plugin.getCrateManager().getCrates()) {
            // A fresh list is built per crate, so no two CrateTypes share the same mutable effect
            // list.
            List<IdleEffect> idleEffects = Lists.newArrayList();
            idleEffects.add(new IdleEffect(IdleEffectType.DEFAULT, new IdleEffectData(ParticleEffect.REDSTONE, Color.RED, 0, 0, 0, 1, 0.1, 2)));
            idleEffects.add(new IdleEffect(IdleEffectType.DEFAULT, new IdleEffectData(ParticleEffect.FLAME, Color.WHITE, 0, 0, 0, 2, 0.1, 2)));
            idleEffects.add(new IdleEffect(IdleEffectType.STAR, new IdleEffectData(ParticleEffect.SMOKE_NORMAL, Color.WHITE, 0, 0, 0, 0, 0, 2)));

            OpeningAnimationList openingAnimations = new OpeningAnimationList(new OpeningPhase(OpeningPhaseType.getPhaseById(PhaseType.FIRST, "DEFAULT").get(), new EmptyOpeningPhaseData()),
                    new OpeningPhase(OpeningPhaseType.getPhaseById(PhaseType.SECOND, "NONE").get(), new EmptyOpeningPhaseData()),
                    new OpeningPhase(OpeningPhaseType.getPhaseById(PhaseType.THIRD, "DEFAULT").get(), new ColoredOpeningPhaseData(Color.WHITE)));

            // The %name% placeholder is kept as literal text in each line.
            final List<String> hologramLines = Lists.newArrayList("&e&l%name% Crate", "", "&7Right-Click to Open!", "&7Left-Click to Preview!");

            List<CrateReward> registeredRewards = new ArrayList<>();

            for (Reward rawReward : crate.getRewards()) {
                // Copied so that appending the preview below changes only this list, not the list
                // returned by the reward.
                List<ItemStack> items = new ArrayList<>(rawReward.getItems());
                // A reward with no items is flagged virtual, and a clone of its preview becomes
                // its only item, so the item list passed on is never empty.
                boolean virtual = items.isEmpty();

                if (items.isEmpty()) items.add(rawReward.getPreview().clone());

                List<String> commands = new ArrayList<>(rawReward.getCommands());
                // Example: "[CONSOLE] say hi" becomes "*say hi"; commands without that exact
                // prefix are left unchanged. replace swaps every occurrence of the marker, not
                // only the leading one.
                for (int i = 0; i < commands.size(); i++) {
                    if (commands.get(i).startsWith("[CONSOLE] ")) {
                        commands.set(i, commands.get(i).replace("[CONSOLE] ", "*"));
                    }
                }

                // The player limit is taken from the reward's limit amount, and the ignored
                // permissions are copied into a new list.
                CrateReward reward = new CrateReward(
                        true,
                        rawReward.getId(),
                        rawReward.getPreview().clone(),
                        items,
                        rawReward.getRollChance(),
                        virtual,
                        rawReward.isBroadcast(),
                        commands,
                        rawReward.getPlayerLimits().getAmount(),
                        new ArrayList<>(rawReward.getIgnoredForPermissions()),
                        new CrateAlternativeReward(false, new ItemStack(Material.DIAMOND_PICKAXE), "§aAlternative Item", false, false, new ArrayList<>())
                );

                registeredRewards.add(reward);
            }

            // The id is the crate name after removeNonLatinCharacters, with spaces turned into
            // underscores and lower-cased. The cost is the first value of the open-cost map in its
            // iteration order, or 0 when the map is empty.
            CrateType crateType = new CrateType(false,
                    true,
                    removeNonLatinCharacters(crate.getName()).replace(" ", "_").toLowerCase(),
                    crate.getName(),
                    new CrateBlockType(new ComplexMaterial(XMaterial.CHEST)),
                    new VanillaBlockEngineData(),
                    Iterables.getFirst(crate.getOpenCostMap().values(), 0D),
                    crate.getOpenCooldown(),
                    true,
                    false,
                    crate.isPermissionRequired(),
                    crate.getPermission(),
                    idleEffects, openingAnimations,
                    hologramLines, 0, "default_rewards_preview",
                    new CrateKey(crate.isKeyRequired(),
                            false,
                            true,
                            ItemBuilder.of(Material.TRIPWIRE_HOOK).setDisplayName("§a" + crate.getName() + " Key").setLore("§7This is a lore line!", "", "§eUse this key in §6%crate%§e!").build()),
                    registeredRewards, MilestoneType.NOTSET, new HashMap<>(), new CrateExtraSettings());
            // When more than five types are already registered, the crate is only saved and the
            // viewer is told why; otherwise it is registered.
            CratesManager cratesManager = JavaPlugin.getPlugin(PhoenixCrates.class).getCratesManager();
            if(cratesManager.getRegisteredTypes().size() > 5) {
                viewer.sendMessage("§eCrate \"" + crateType.getDisplayName() + "\" was migrated but was not loaded because it exceeded the limit of 5 crates");
                viewer.sendMessage("§dConsider using our premium version to unlock more than 5 crates.");
                cratesManager.saveCrateType(crateType);
            } else cratesManager.registerCrateType(crateType, true);
        }
    }

    /**
     * Keeps Latin-script letters, ASCII punctuation and whitespace, and drops everything else,
     * digits included. Example: "Tier 2 Crate ★" becomes "Tier  Crate ", which the converter then
     * turns into the id "tier__crate_".
     */
    public static String removeNonLatinCharacters(String input) {
        // This regex will match all characters that are NOT part of the Latin script, punctuation, or spaces
        return input.replaceAll("[^\\p{IsLatin}\\p{Punct}\\s]", "");
    }
}
