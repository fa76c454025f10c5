/*
 * Imports crates from the AquaticCrates plugin through its static crate handler, treating each
 * crate as a BasicCrate. For every crate it maps the rewards, registers a key from the crate's key
 * item and then registers a chest crate type linked to that key. Each crate gets the same
 * particles, opening phases and disabled guaranteed rewards as AdvancedCratesMigration uses. Crate
 * ids are kept exactly as the source gives them, and no reward commands are carried over. A Lite
 * limit exception from the base class stops the loop, and the crates already registered stay.
 */
package com.norsavo.phoenixcrates.thirdparty.impl;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.norsavo.phoenixcrates.api.crate.animation.PhaseType;
import com.norsavo.phoenixcrates.api.reward.GuaranteedRewardType;
import com.norsavo.phoenixcrates.facades.CrateFacade;
import com.norsavo.phoenixcrates.lib.common.utils.ParticleEffect;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.objects.ComplexMaterial;
import com.norsavo.phoenixcrates.lib.xseries.XMaterial;
import com.norsavo.phoenixcrates.limbo.item.BaseItem;
import com.norsavo.phoenixcrates.managers.crates.CrateType;
import com.norsavo.phoenixcrates.managers.crates.animations.idle.IdleEffect;
import com.norsavo.phoenixcrates.managers.crates.animations.idle.IdleEffectData;
import com.norsavo.phoenixcrates.managers.crates.animations.idle.IdleEffectType;
import com.norsavo.phoenixcrates.managers.crates.animations.opening.OpeningPhase;
import com.norsavo.phoenixcrates.managers.crates.animations.opening.data.ColoredOpeningPhaseData;
import com.norsavo.phoenixcrates.managers.crates.animations.opening.data.EmptyOpeningPhaseData;
import com.norsavo.phoenixcrates.managers.crates.type.CrateBlockType;
import com.norsavo.phoenixcrates.managers.crates.type.list.OpeningAnimationWrapper;
import com.norsavo.phoenixcrates.managers.keys.Key;
import com.norsavo.phoenixcrates.managers.reward.CustomAlternativeReward;
import com.norsavo.phoenixcrates.managers.reward.CustomReward;
import com.norsavo.phoenixcrates.registries.AnimationsRegistry;
import com.norsavo.phoenixcrates.thirdparty.Migration;

import gg.aquatic.aquaticcrates.api.crate.Crate;
import gg.aquatic.aquaticcrates.api.crate.CrateHandler;
import gg.aquatic.aquaticcrates.api.reward.Reward;
import gg.aquatic.aquaticcrates.plugin.CratesPlugin;
import gg.aquatic.aquaticcrates.plugin.crate.BasicCrate;
import gg.aquatic.waves.item.AquaticItem;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class AquaticCratesMigration extends Migration {
    private final CratesPlugin plugin;

    public AquaticCratesMigration() {
        // Null when AquaticCrates was not loaded at construction, which makes isAvailable false;
        // convert itself reads from CrateHandler.INSTANCE instead of this field.
        this.plugin = (CratesPlugin) Bukkit.getPluginManager().getPlugin(getPluginName());
    }

    @Override
    public boolean isAvailable() {
        return plugin != null;
    }

    @Override
    public String getPluginName() {
        return "AquaticCrates";
    }

    @Override
    public void convert(Player owner) throws Exception {
        for (Crate c : CrateHandler.INSTANCE.getCrates().values()) {
            BasicCrate crate = (BasicCrate) c;

            String crateId = crate.getIdentifier();
            String crateDisplayName = crate.getDisplayName();
            crate.getRewardManager().getMilestoneManager();
            Map<String, Reward> rewards = crate.getRewardManager().getRewards();

            List<CustomReward> registeredRewards = new ArrayList<>();

            for (Reward r : rewards.values()) {
                String rewardId = r.getId();
                // When the source reward does not give its item, the given-items list stays empty;
                // otherwise the display item itself is what the player receives.
                boolean virtual = !r.getGiveItem();

                double chance = r.getChance();
                BaseItem item = this.fromAquatic(r.getItem());

                // Commands are always an empty list here, so only items and chance carry over from
                // the source reward.
                CustomReward reward = new CustomReward(true, true, rewardId, item,
                        virtual ? new ArrayList<>() : Lists.newArrayList(item), chance, false, true,
                        false, new ArrayList<>(), -1, -1,
                        0L, 0L, 0L,
                        0L, -1, -1,
                        new ArrayList<>(), new CustomAlternativeReward());
                registeredRewards.add(reward);
            }

            // The key id is the crate id plus "_key", for example "rare" gives "rare_key", which
            // matches the linked key id set on the crate type below.
            Key key = new Key(true, true, crateId + "_key",
                    false, false, BaseItem.from(crate.getKey().getItem().getItem()));
            // Registered before the crate, so a Lite key limit exception here leaves this crate
            // unbuilt.
            this.registerKey(key);

            // Built inside the loop, so each crate type gets its own effect objects rather than a
            // shared list.
            List<IdleEffect> idleEffects = Lists.newArrayList();
            idleEffects.add(new IdleEffect(
                    IdleEffectType.DEFAULT,
                    new IdleEffectData(ParticleEffect.REDSTONE, Color.RED, 0, 0, 0, 1, 0.1, 2)
            ));

            idleEffects.add(new IdleEffect(
                    IdleEffectType.DEFAULT,
                    new IdleEffectData(ParticleEffect.FLAME, Color.WHITE, 0, 0, 0, 2, 0.1, 2)
            ));

            idleEffects.add(new IdleEffect(
                    IdleEffectType.STAR,
                    new IdleEffectData(ParticleEffect.SMOKE_NORMAL, Color.WHITE, 0, 0, 0, 0, 0, 2)
            ));


            // Each phase is fetched by id with Optional.get, which throws NoSuchElementException
            // if the registry lacks it and ends the migration.
            OpeningAnimationWrapper openingAnimations = new OpeningAnimationWrapper(
                    new OpeningPhase(AnimationsRegistry.getInstance()
                            .getPhaseById(PhaseType.PRE_OPENING, "DEFAULT").get(), new EmptyOpeningPhaseData()),
                    new OpeningPhase(AnimationsRegistry.getInstance()
                            .getPhaseById(PhaseType.OPENING, "NONE").get(), new EmptyOpeningPhaseData()),
                    new OpeningPhase(AnimationsRegistry.getInstance()
                            .getPhaseById(PhaseType.DISPLAYING, "DEFAULT").get(), new ColoredOpeningPhaseData(Color.WHITE))
            );

            CrateType crateType = CrateFacade.buildDefault(crateId);
            crateType.markRegistered();
            crateType.setDisplayName(crateDisplayName);
            crateType.setBlockType(new CrateBlockType(new ComplexMaterial(XMaterial.CHEST)));
            crateType.setIdleEffects(idleEffects);
            crateType.setOpeningAnimations(openingAnimations);
            crateType.setLinkedKeysIds(Sets.newHashSet(crateId + "_key"));
            crateType.setRegisteredRewards(registeredRewards);
            crateType.setGuaranteedRewardType(GuaranteedRewardType.DISABLED);
            this.registerCrate(crateType);
        }
    }

    //region UTILS
    private BaseItem fromAquatic(AquaticItem ai) {
        BaseItem item = BaseItem.from(ai.getItem());
        return item;
    }
    //endregion
}
