/*
 * Imports crates and keys from the CustomCrates plugin through its typed API. It registers one key
 * and then one crate for each CustomCrates crate. Both passes derive the same id from the crate
 * identifier, so each crate's linked key id matches the key from the first pass. Rewards keep the
 * prize item, chance and commands, with [bc] and [msg] prefixes rewritten. Idle effects and
 * opening animations are fixed defaults, while the display name and block come from the crate
 * settings.
 */
package com.norsavo.phoenixcrates.thirdparty.impl;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.norsavo.phoenixcrates.api.crate.animation.AnimationPhase;
import com.norsavo.phoenixcrates.api.crate.animation.PhaseType;
import com.norsavo.phoenixcrates.api.internal.Item;
import com.norsavo.phoenixcrates.api.reward.GuaranteedRewardType;
import com.norsavo.phoenixcrates.facades.CrateFacade;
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

    private final CustomCrates plugin;

    public CustomCratesMigration() {
        // getPlugin returns null when no plugin of that name is loaded, and isAvailable reports
        // exactly that.
        this.plugin = (CustomCrates) Bukkit.getPluginManager().getPlugin("CustomCrates");
    }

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
        // Keys go first, so the key ids the crates link to are registered before the crates.
        convertKeys();
        convertCrates();
    }

    private void convertKeys() throws Exception {
        for (Crate instance : plugin.getCratesManager().getCrates()) {
            CrateSettings crate = instance.getSettings();

            // Strips color codes, lowercases and replaces spaces with underscores; for example
            // "§aMy Crate" becomes "my_crate". convertCrates repeats this exact derivation.
            String id = ChatColor.stripColor(crate.getIdentifier()).toLowerCase().replace(" ", "_");
            // The glowing flag and the key item both come from the crate's key settings.
            Key key = new Key(
                    true,
                    id,
                    false,
                    crate.getKey().isGlowing(),
                    BaseItem.from(crate.getKey().build()));

            registerKey(key);
        }
    }

    private void convertCrates() throws Exception {
        for (Crate instance : plugin.getCratesManager().getCrates()) {
            CrateSettings crate = instance.getSettings();

            // Default idle effects
            List<IdleEffect> idleEffects = Lists.newArrayList();
            idleEffects.add(new IdleEffect(IdleEffectType.DEFAULT, new IdleEffectData(ParticleEffect.REDSTONE, Color.RED, 0, 0, 0, 1, 0.1, 2)));
            idleEffects.add(new IdleEffect(IdleEffectType.DEFAULT, new IdleEffectData(ParticleEffect.FLAME, Color.WHITE, 0, 0, 0, 2, 0.1, 2)));
            idleEffects.add(new IdleEffect(IdleEffectType.STAR, new IdleEffectData(ParticleEffect.SMOKE_NORMAL, Color.WHITE, 0, 0, 0, 0, 0, 2)));

            // Default opening animations (Pre-Opening: Default, Opening: None, Displaying: Default)
            OpeningAnimationWrapper openingAnimations = new OpeningAnimationWrapper(
                    new OpeningPhase((AnimationPhase) AnimationsRegistry.getInstance().getPhaseById(PhaseType.PRE_OPENING, "DEFAULT").get(), new EmptyOpeningPhaseData()),
                    new OpeningPhase((AnimationPhase) AnimationsRegistry.getInstance().getPhaseById(PhaseType.OPENING, "NONE").get(), new EmptyOpeningPhaseData()),
                    new OpeningPhase((AnimationPhase) AnimationsRegistry.getInstance().getPhaseById(PhaseType.DISPLAYING, "DEFAULT").get(), new ColoredOpeningPhaseData(Color.WHITE))
            );

            List<String> openingMessage = Lists.newArrayList(
                    "&e&l%name%",
                    "",
                    Ui.smallCaps("&aRight &7Click to Open"),
                    Ui.smallCaps("&cLeft &7Click to Preview")
            );

            List<CustomReward> registeredRewards = new ArrayList<>();
            int i = 0;

            // Prizes are taken in getPrizes order, and each entry's object is cast to Prize. The
            // reward counter restarts for each crate.
            for (RandomizableList.Entry entry : crate.getPrizes()) {
                Prize rawReward = (Prize) entry.getObject();
                List<String> commands = new ArrayList<>();

                // Translate CustomCrates command prefixes into plain console commands
                for (String rawCommand : rawReward.getCommands()) {
                    // For example, "[bc]Hello" becomes "say Hello" and "[msg]Hi" becomes "msg
                    // %player% Hi". Commands without either prefix pass through unchanged.
                    if (rawCommand.startsWith("[bc]")) {
                        commands.add("say " + rawCommand.substring("[bc]".length()));
                    } else if (rawCommand.startsWith("[msg]")) {
                        commands.add("msg %player% " + rawCommand.substring("[msg]".length()));
                    } else {
                        commands.add(rawCommand);
                    }
                }

                // The prize's item builder is built twice: once for the display item and once for
                // the sole reward item. The chance is taken as-is from getChance, with no
                // normalising against the other prizes. The permission list is empty.
                CustomReward reward = new CustomReward(true,
                        true,
                        "reward_" + i++,
                        BaseItem.from(rawReward.getItemBuilder().build()),
                        Lists.<Item>newArrayList(BaseItem.from(rawReward.getItemBuilder().build())),
                        rawReward.getChance(),
                        true,
                        true,
                        false,
                        commands,
                        -1,
                        -1,
                        0,
                        0,
                        0,
                        0,
                        -1,
                        1,
                        new ArrayList<>(),
                        new CustomAlternativeReward());

                registeredRewards.add(reward);
            }

            // Must match the id derivation in convertKeys, or the linked key id below would point
            // at no registered key.
            String id = ChatColor.stripColor(crate.getIdentifier()).toLowerCase().replace(" ", "_");
            CrateType crateType = CrateFacade.buildDefault(id);

            // Unlike the CrazyCrates import, the display name comes from the source crate's own
            // display setting.
            crateType.setDisplayName(crate.getDisplay());
            // The CustomCrates block is mapped through XMaterial.matchXMaterial to build the crate
            // block type.
            crateType.setBlockType(new CrateBlockType(new ComplexMaterial(XMaterial.matchXMaterial(crate.getBlock()))));
            crateType.setIdleEffects(idleEffects);
            crateType.setOpeningAnimations(openingAnimations);
            // Links the crate to the key registered under the same derived id.
            crateType.setLinkedKeysIds(Sets.newHashSet(id));
            crateType.setRegisteredRewards(registeredRewards);
            crateType.setGuaranteedRewardType(GuaranteedRewardType.DISABLED);

            registerCrate(crateType);
        }
    }
}
