/*
 * Copies every crate held by AquaticCrates' CrateHandler into PhoenixCrates. For each source
 * crate, its rewards become CustomReward objects, one key is registered under the crate id plus
 * "_key", and a CrateType is registered that uses that key, those rewards and fixed default
 * visuals. The visuals are a chest block, three idle particle effects, default opening phases, and
 * fixed hologram and broadcast text. Whether the migration is offered depends only on the plugin
 * lookup made when this object is built.
 */
package com.norsavo.phoenixcrates.thirdparty.impl;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.norsavo.phoenixcrates.Crates;
import com.norsavo.phoenixcrates.api.crate.animation.PhaseType;
import com.norsavo.phoenixcrates.api.internal.Item;
import com.norsavo.phoenixcrates.api.reward.GuaranteedRewardType;
import com.norsavo.phoenixcrates.api.reward.RewardsMode;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.Ui;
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
import com.norsavo.phoenixcrates.managers.crates.engine.vanilla_block.VanillaBlockEngineData;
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

    /**
     * Looked up once, when the migration object is created; if AquaticCrates is not loaded at that
     * moment the field stays null and isAvailable reports false for the life of this object.
     */
    private final CratesPlugin plugin = (CratesPlugin) Bukkit.getPluginManager().getPlugin("AquaticCrates");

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
        // Crates are read from the static CrateHandler.INSTANCE rather than through the plugin
        // field. Each entry is cast to BasicCrate, so a crate of any other Crate type makes the
        // cast throw and ends the whole conversion.
        for (Crate aquaticCrate : CrateHandler.INSTANCE.getCrates().values()) {
            BasicCrate crate = (BasicCrate) aquaticCrate;
            String crateId = crate.getIdentifier();
            String crateDisplayName = crate.getDisplayName();
            crate.getRewardManager().getMilestoneManager();
            Map<String, Reward> rewards = crate.getRewardManager().getRewards();
            List<CustomReward> registeredRewards = new ArrayList<>();

            // Each source reward becomes one CustomReward with its id and chance copied unchanged,
            // so chances keep whatever scale the source used; nothing rescales them to 100 here.
            for (Reward aquaticReward : rewards.values()) {
                String rewardId = aquaticReward.getId();
                // virtual is true when the source reward's getGiveItem() is false; such rewards
                // get an empty item list below, while the others get a list holding the same
                // BaseItem used for display.
                boolean virtual = !aquaticReward.getGiveItem();
                double chance = aquaticReward.getChance();
                BaseItem item = fromAquatic(aquaticReward.getItem());
                CustomReward reward = new CustomReward(
                        true,
                        rewardId,
                        item,
                        virtual ? new ArrayList<>() : Lists.<Item>newArrayList(item),
                        chance,
                        false,
                        new ArrayList<>(),
                        -1,
                        -1,
                        new ArrayList<>(),
                        new CustomAlternativeReward()
                );
                registeredRewards.add(reward);

            }

            // The key id is the crate id plus "_key", and the CrateType below puts exactly this
            // string in its key set, so the two must change together. The key item is unwrapped
            // from its AquaticItem with the same two getItem() calls that fromAquatic makes.
            Key key = new Key(
                    true,
                    true,
                    crateId + "_key",
                    false,
                    false,
                    BaseItem.from(crate.getKey().getItem().getItem())
            );
            Crates.getKeysManager().registerKey(key, true);

            // Three fixed idle effects, identical for every migrated crate: two DEFAULT effects
            // (red redstone, white flame) and one STAR effect of normal smoke; no value comes from
            // the source crate.
            List<IdleEffect> idleEffects = Lists.newArrayList();
            idleEffects.add(new IdleEffect(
                    IdleEffectType.DEFAULT,
                    new IdleEffectData(
                            ParticleEffect.REDSTONE,
                            Color.RED,
                            0,
                            0,
                            0,
                            1,
                            0.1,
                            2
                    )
                    ));

            idleEffects.add(new IdleEffect(
                    IdleEffectType.DEFAULT,
                    new IdleEffectData(
                            ParticleEffect.FLAME,
                            Color.WHITE,
                            0,
                            0,
                            0,
                            2,
                            0.1,
                            2
                    )
            ));

            idleEffects.add(new IdleEffect(
                    IdleEffectType.STAR,
                    new IdleEffectData(
                            ParticleEffect.SMOKE_NORMAL,
                            Color.WHITE,
                            0,
                            0,
                            0,
                            0,
                            0,
                            2
                    )
            ));

            // The pre-opening, opening and displaying phases are looked up by fixed ids and
            // unwrapped with get() without a presence check, so conversion depends on each id
            // being in AnimationsRegistry.
            OpeningAnimationWrapper openingAnimations = new OpeningAnimationWrapper(
                    new OpeningPhase(
                            AnimationsRegistry.getInstance().getPhaseById(PhaseType.PRE_OPENING, "DEFAULT").get(),
                            new EmptyOpeningPhaseData()
                    ),
                    new OpeningPhase(
                            AnimationsRegistry.getInstance().getPhaseById(PhaseType.OPENING, "NONE").get(),
                            new EmptyOpeningPhaseData()
                    ),
                    new OpeningPhase(
                            AnimationsRegistry.getInstance().getPhaseById(PhaseType.DISPLAYING, "DEFAULT").get(),
                            new ColoredOpeningPhaseData(Color.WHITE)
                    )
            );

            // Only the id, display name and rewards come from the source crate. Block, engine,
            // permission ("phoenixcrates.crate." plus the id), hologram lines, preview and
            // selection menus, broadcast text, RANDOM mode and disabled guaranteed rewards are the
            // same for every crate.
            CrateType crateType = new CrateType(
                    true,
                    true,
                    crateId,
                    crateDisplayName,
                    new CrateBlockType(new ComplexMaterial(XMaterial.CHEST)),
                    new VanillaBlockEngineData(),
                    0,
                    0,
                    true,
                    false,
                    false,
                    "phoenixcrates.crate." + crateId,
                    idleEffects,
                    openingAnimations,
                    Lists.newArrayList("&e&l%name%", "", Ui.smallCaps("&aRight &7Click to Open"), Ui.smallCaps("&cLeft &7Click to Preview")),
                    0,
                    "default_rewards_preview",
                    "default_select_reward",
                    true,
                    Sets.newHashSet(crateId + "_key"),
                    Lists.newArrayList("&ePlayer &a%player% &ejust got &6\"%reward%\" &ereward from the crate &6%crate%&e!"),
                    RewardsMode.RANDOM,
                    registeredRewards,
                    GuaranteedRewardType.DISABLED
            );
            // Registered after its key, so the id in this crate's key set already belongs to a
            // registered key.
            registerCrate(crateType);
        }
    }

    /**
     * Unwraps the AquaticItem to its underlying item and wraps that in a BaseItem; used here for
     * reward items.
     */
    private BaseItem fromAquatic(AquaticItem aquaticItem) {
        BaseItem item = BaseItem.from(aquaticItem.getItem());
        return item;
    }
}
