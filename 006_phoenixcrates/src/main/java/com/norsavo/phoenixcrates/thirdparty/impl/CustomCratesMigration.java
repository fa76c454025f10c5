/*
 * Migrates crates from the CustomCrates plugin into PhoenixCrates, calling its API classes
 * directly. convert first registers one key per crate, then one CrateType per crate, both built
 * from the crate's CrateSettings. Both passes derive the id from the settings' identifier in the
 * same way, and each crate's key set holds that id, which ties each crate to the key registered
 * for it. Rewards keep the source chances and have their commands rewritten before being stored.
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

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

import xyz.ufactions.customcrates.CustomCrates;
import xyz.ufactions.customcrates.crates.Crate;
import xyz.ufactions.customcrates.crates.CrateSettings;
import xyz.ufactions.customcrates.crates.Prize;
import xyz.ufactions.customcrates.libs.RandomizableList;

public class CustomCratesMigration extends Migration {

    /**
     * Null when CustomCrates is not loaded at construction; a plugin registered under that name
     * but of another class makes the cast throw when this object is built.
     */
    private final CustomCrates plugin = (CustomCrates) Bukkit.getPluginManager().getPlugin("CustomCrates");

    @Override
    public boolean isAvailable() {
        return plugin != null;
    }

    @Override
    public String getPluginName() {
        return "CustomCrates";
    }

    @Override
    public void convert(Player owner) throws Exception {
        // Keys first, so every id in a crate's key set is already a registered key when the crate
        // is registered.
        convertKeys();
        convertCrates();
    }

    private void convertKeys() throws Exception {
        for (Crate instance : plugin.getCratesManager().getCrates()) {
            CrateSettings crate = instance.getSettings();
            // Colour codes are stripped, the text lowercased and spaces turned into underscores,
            // so an identifier "§6Vote Crate" gives "vote_crate". convertCrates repeats this exact
            // derivation, and the two must stay identical for a crate's key set to hold its key's
            // id.
            String id = ChatColor.stripColor(crate.getIdentifier()).toLowerCase().replace(" ", "_");
            // Glow is taken from the source key, and the key item is built from the source key's
            // builder.
            Key key = new Key(
                    true,
                    id,
                    false,
                    crate.getKey().isGlowing(),
                    BaseItem.from(crate.getKey().build())
            );
            Crates.getKeysManager().registerKey(key, true);
        }
    }

    private void convertCrates() throws Exception {
        for (Crate instance : plugin.getCratesManager().getCrates()) {
            CrateSettings crate = instance.getSettings();
            // Idle effects and the three opening phases are fixed defaults for every crate; none
            // of them read the source settings.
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

            List<String> hologramLines = Lists.newArrayList("&e&l%name%", "", Ui.smallCaps("&aRight &7Click to Open"), Ui.smallCaps("&cLeft &7Click to Preview"));

            List<CustomReward> registeredRewards = new ArrayList<>();

            int i = 0;
            // Each entry of the prize list is cast to Prize, so any other object stored there
            // makes the conversion throw.
            for (RandomizableList.Entry entry : crate.getPrizes()) {
                Prize rawReward = (Prize) entry.getObject();
                List<String> commands = new ArrayList<>(rawReward.getCommands());
                for (int x = 0; x < commands.size(); x++) {
                    if (commands.get(x).startsWith("[bc]")) {
                        commands.set(x, commands.get(x).replace("[bc]", "/say "));
                    }
                    commands.set(x, "*" + commands.get(x));
                }

                // Ids are "reward_ " followed by a per-crate counter. The display item and the
                // single reward item come from two separate build() calls on the prize's builder,
                // and the chance is copied without rescaling. Every prize gets the same
                // alternative reward, a diamond pickaxe named "&aAlternative Item".
                CustomReward reward = new CustomReward(
                        true,
                        "reward_ " + (i++),
                        BaseItem.from(rawReward.getItemBuilder().build()),
                        Lists.<Item>newArrayList(BaseItem.from(rawReward.getItemBuilder().build())),
                        rawReward.getChance(),
                        false,
                        commands,
                        -1,
                        -1,
                        new ArrayList<String>(),
                        new CustomAlternativeReward(
                                false,
                                BaseItem.vanilla(XMaterial.DIAMOND_PICKAXE, "&aAlternative Item"),
                                false,
                                false,
                                new ArrayList<String>()
                        )
                );
                registeredRewards.add(reward);
            }

            // Same id derivation as in convertKeys. Unlike the other migrations, the block
            // material is matched from the source block through XMaterial, and the hologram lines
            // are taken from the source crate rather than fixed text.
            String id = ChatColor.stripColor(crate.getIdentifier()).toLowerCase().replace(" ", "_");
            CrateType crateType = new CrateType(
                    false,
                    true,
                    id,
                    crate.getDisplay(),
                    new CrateBlockType(new ComplexMaterial(XMaterial.matchXMaterial(crate.getBlock()))),
                    new VanillaBlockEngineData(),
                    0,
                    0,
                    true,
                    false,
                    false,
                    "phoenixcrates.crate." + id,
                    idleEffects,
                    openingAnimations,
                    crate.getHolographicLines(),
                    0.1,
                    "default_rewards_preview",
                    "default_select_reward",
                    true,
                    Sets.newHashSet(id),
                    Lists.newArrayList("&ePlayer &a%player% &ejust got &6\"%reward%\" &ereward from the crate &6%crate%&e!"),
                    RewardsMode.RANDOM,
                    registeredRewards,
                    GuaranteedRewardType.DISABLED
            );
            registerCrate(crateType);
        }
    }
}
