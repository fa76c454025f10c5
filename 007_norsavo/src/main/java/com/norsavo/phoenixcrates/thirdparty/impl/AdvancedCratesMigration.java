/*
 * Imports crates from the AdvancedCrates plugin. For each crate it maps the source rewards,
 * registers a key built from the crate's key item, and then registers a chest crate type linked to
 * that key. Every imported crate gets the same fixed idle particles and opening phases, with
 * guaranteed rewards disabled. Registration goes through the base class, so on the Lite edition a
 * limit exception ends the loop while the crates already processed stay registered.
 */
package com.norsavo.phoenixcrates.thirdparty.impl;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.norsavo.phoenixcrates.api.crate.animation.PhaseType;
import com.norsavo.phoenixcrates.api.internal.Item;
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

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import me.PM2.AdvancedCrates.MonthlyCrate;
import me.PM2.AdvancedCrates.cratesHandler.Crate;
import me.PM2.AdvancedCrates.rewards.Reward;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class AdvancedCratesMigration extends Migration {
    /**
     * Used only by isAvailable; convert reads crates through MonthlyCrate's static handler
     * instead.
     */
    private final MonthlyCrate plugin;

    public AdvancedCratesMigration() {
        // Null when AdvancedCrates is not loaded at construction time, which makes isAvailable
        // false.
        this.plugin = (MonthlyCrate) Bukkit.getPluginManager().getPlugin(getPluginName());
    }

    @Override
    public boolean isAvailable() {
        return plugin != null;
    }

    @Override
    public String getPluginName() {
        return "AdvancedCrates";
    }

    @Override
    public void convert(Player owner) throws Exception {
        for (Crate crate : MonthlyCrate.getCratesHandler().getCratesSet()) {
            // Ids are lowercased with spaces turned into hyphens, so "Vote Crate" becomes
            // "vote-crate" and its key "vote-crate_key".
            String id = crate.getName().toLowerCase().replace(" ", "-");
            String displayName = crate.getDisplayName();

            List<CustomReward> registeredRewards = new ArrayList<>();

            for (Reward r : crate.getAllRewards()) {
                String rewardId = r.getPathWithoutCrate();
                double chance = r.getChance();

                BaseItem item = this.fromAdvanced(r.getReward());

                // The configured item is handed out only when the source reward enables it;
                // otherwise the given-items list is empty and only the display item and commands
                // carry over.
                List<Item> givenItems = r.isGiveConfiguratedItem() ?
                        Lists.newArrayList(this.fromAdvanced(r.getConfiguratedItem())) : new ArrayList<>();

                // Rewrites the source's {player_name} token to %player% in every command.
                List<String> winCommands = r.getCommands().stream()
                        .map(t -> t.replace("{player_name}", "%player%"))
                        .collect(Collectors.toList());

                // Apart from id, display item, given items, chance and commands, every imported
                // reward gets the same fixed arguments.
                CustomReward reward = new CustomReward(true, true, rewardId, item,
                        givenItems, chance, false, true,
                        false, winCommands, -1, -1,
                        0L, 0L, 0L,
                        0L, -1, -1,
                        new ArrayList<>(), new CustomAlternativeReward());
                registeredRewards.add(reward);
            }

            ItemStack keyItemStack = crate.getKeyBuilder().getItemBuilder().getItem();

            Key key = new Key(true, true, id + "_key",
                    false, false, BaseItem.from(keyItemStack));
            // The key is registered before its crate, so if the Lite key limit throws here this
            // crate is never built.
            this.registerKey(key);

            CrateType crateType = CrateFacade.buildDefault(id);
            crateType.markRegistered();
            crateType.setDisplayName(displayName);
            crateType.setBlockType(new CrateBlockType(new ComplexMaterial(XMaterial.CHEST)));
            crateType.setIdleEffects(this.idleEffects());
            crateType.setOpeningAnimations(this.openingAnimations());
            // Links the crate to the key id registered above, which uses the same id plus "_key".
            crateType.setLinkedKeysIds(Sets.newHashSet(id + "_key"));
            crateType.setRegisteredRewards(registeredRewards);
            crateType.setGuaranteedRewardType(GuaranteedRewardType.DISABLED);

            this.registerCrate(crateType);
        }
    }

    /**
     * Builds a new list on each call, so imported crate types do not share effect objects: two
     * DEFAULT effects, red redstone and white flame, and one STAR smoke effect.
     */
    private List<IdleEffect> idleEffects() {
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

        return idleEffects;
    }

    /**
     * Fetches the DEFAULT pre-opening, NONE opening and DEFAULT displaying phases by id;
     * Optional.get throws NoSuchElementException if the registry lacks any of them, which aborts
     * the migration.
     */
    private OpeningAnimationWrapper openingAnimations() {
        return new OpeningAnimationWrapper(
                new OpeningPhase(AnimationsRegistry.getInstance()
                        .getPhaseById(PhaseType.PRE_OPENING, "DEFAULT").get(), new EmptyOpeningPhaseData()),
                new OpeningPhase(AnimationsRegistry.getInstance()
                        .getPhaseById(PhaseType.OPENING, "NONE").get(), new EmptyOpeningPhaseData()),
                new OpeningPhase(AnimationsRegistry.getInstance()
                        .getPhaseById(PhaseType.DISPLAYING, "DEFAULT").get(), new ColoredOpeningPhaseData(Color.WHITE))
        );
    }

    //region UTILS
    private BaseItem fromAdvanced(org.bukkit.inventory.ItemStack itemStack) {
        BaseItem item = BaseItem.from(itemStack);
        return item;
    }
    //endregion
}
