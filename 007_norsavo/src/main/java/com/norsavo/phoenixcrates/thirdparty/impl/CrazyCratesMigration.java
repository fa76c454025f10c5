/*
 * Imports crates and keys from the CrazyCrates plugin into this plugin's key and crate registries.
 * The CrazyCrates instance is held only as an Object, and every read from it goes through
 * ReflectionNavigator by method or field name. convert makes two passes over the same crate list:
 * first one key per crate, then one crate per crate. Both use the crate's file name as the id, so
 * each crate's linked key id matches a key from the first pass. Idle effects, opening animations
 * and block type are fixed defaults; key items, reward items, commands, weights and permissions
 * come from CrazyCrates.
 */
package com.norsavo.phoenixcrates.thirdparty.impl;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.norsavo.phoenixcrates.api.crate.animation.AnimationPhase;
import com.norsavo.phoenixcrates.api.crate.animation.PhaseType;
import com.norsavo.phoenixcrates.api.reward.GuaranteedRewardType;
import com.norsavo.phoenixcrates.facades.CrateFacade;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.Ui;
import com.norsavo.phoenixcrates.lib.common.utils.ParticleEffect;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.objects.ComplexMaterial;
import com.norsavo.phoenixcrates.lib.common.utils.inventory.ItemBuilder;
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
import com.norsavo.phoenixcrates.utilities.ReflectionNavigator;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class CrazyCratesMigration extends Migration {

    /**
     * Null when no plugin named CrazyCrates is loaded, which is exactly what isAvailable reports.
     */
    private final Object plugin;

    public CrazyCratesMigration() {
        // The lookup happens once, in the constructor, and the field is final, so a plugin loaded
        // after construction is not seen.
        this.plugin = Bukkit.getPluginManager().getPlugin("CrazyCrates");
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
    public void convert(Player owner) throws Exception {
        // Keys are registered before crates, and each crate links to the key whose id equals its
        // file name.
        convertKeys();
        convertCrates();
    }

    private Object getCrateManager() {
        // Follows plugin.getPlatform().getCrateManager() by reflection.
        return ReflectionNavigator.of(plugin).method("getPlatform").method("getCrateManager").get();
    }

    private List getCrates() {
        // The raw list is fetched again on every call, so convertKeys and convertCrates each read
        // the current crate list separately.
        return ReflectionNavigator.of(getCrateManager()).method("getCrates").list();
    }

    public void convertKeys() throws Exception {
        for (Object crate : getCrates()) {
            String id = ReflectionNavigator.of(crate).method("getFileName").getString();

            ItemStack key = null;
            // Any exception from reading the crate's key falls back to a generic tripwire hook
            // key, whatever the cause. Its lore keeps the %crate% placeholder text as written.
            try {
                key = (ItemStack) ReflectionNavigator.of(crate).method("getKey").get();
            } catch (Exception ignored) {
                key = ItemBuilder.of(Material.TRIPWIRE_HOOK)
                        .setDisplayName("§aCrate Key")
                        .setLore(
                                "§7This is a lore line!",
                                "",
                                "§eUse this key in §6%crate%§e!")
                        .build();
            }
            // The fourth argument is always false here, while CustomCratesMigration passes the
            // key's glowing state in the same position.
            Key crateKey = new Key(true, id, false, false, BaseItem.from(key));

            registerKey(crateKey);
        }
    }

    public void convertCrates() throws Exception {
        for (Object crate : getCrates()) {
            // Default idle effects
            List<IdleEffect> idleEffects = Lists.newArrayList();
            // These three effects are the same for every crate and ignore any CrazyCrates
            // settings.
            idleEffects.add(new IdleEffect(IdleEffectType.DEFAULT, new IdleEffectData(ParticleEffect.REDSTONE, Color.RED, 0, 0, 0, 1, 0.1, 2)));
            idleEffects.add(new IdleEffect(IdleEffectType.DEFAULT, new IdleEffectData(ParticleEffect.FLAME, Color.WHITE, 0, 0, 0, 2, 0.1, 2)));
            idleEffects.add(new IdleEffect(IdleEffectType.STAR, new IdleEffectData(ParticleEffect.SMOKE_NORMAL, Color.WHITE, 0, 0, 0, 0, 0, 2)));

            // Default opening animations (Pre-Opening: Default, Opening: None, Displaying: Default)
            OpeningAnimationWrapper openingAnimations = new OpeningAnimationWrapper(
                    new OpeningPhase((AnimationPhase) AnimationsRegistry.getInstance().getPhaseById(PhaseType.PRE_OPENING, "DEFAULT").get(), new EmptyOpeningPhaseData()),
                    new OpeningPhase((AnimationPhase) AnimationsRegistry.getInstance().getPhaseById(PhaseType.OPENING, "NONE").get(), new EmptyOpeningPhaseData()),
                    new OpeningPhase((AnimationPhase) AnimationsRegistry.getInstance().getPhaseById(PhaseType.DISPLAYING, "DEFAULT").get(), new ColoredOpeningPhaseData(Color.WHITE))
            );

            List<CustomReward> registeredRewards = new ArrayList<>();

            // The weights are summed in a first pass because each reward's chance needs the full
            // total before any reward is built.
            double totalWeight = 0;
            Object prizes = ReflectionNavigator.of(crate).method("getPrizes").list();
            // When getPrizes yields null, the crate is still registered, but with an empty reward
            // list.
            if (prizes != null) {
                for (Object rawReward : (List) prizes) {
                    totalWeight += ReflectionNavigator.of(rawReward).method("getWeight").getDouble();
                }

                // The counter restarts for each crate, so rewards are named reward_0, reward_1 and
                // so on, in prize order.
                int i = 0;
                for (Object rawReward : (List) prizes) {
                    List<ItemStack> items = new ArrayList<>();
                    for (Object builder : ReflectionNavigator.of(rawReward).method("getItems").list()) {
                        items.add((ItemStack) ReflectionNavigator.of(builder).method("asItemStack").get());
                    }

                    // getDisplayItem is called with the crate object as its argument.
                    ItemStack displayItem = (ItemStack) ReflectionNavigator.of(rawReward).method("getDisplayItem", crate).get();
                    // A prize with no items still gets one reward item, a clone of its display
                    // item, so the reward item and the display item are separate stacks.
                    if (items.isEmpty()) {
                        items.add(displayItem.clone());
                    }

                    List<String> commands = new ArrayList<>(ReflectionNavigator.of(rawReward).method("getCommands").list());

                    double weight = ReflectionNavigator.of(rawReward).method("getWeight").getDouble();
                    double chance = 0;
                    // Weights are turned into percentages of the crate total. For example, weights
                    // 1 and 3 give a total of 4 and chances of 25 and 75. A weight of 0 or less
                    // leaves the chance at 0.
                    if (weight > 0) {
                        chance = weight / totalWeight * 100;
                    }

                    // Permissions are read straight from the prize's "permissions" field and
                    // copied into a new list.
                    CustomReward reward = new CustomReward(
                            true,
                            true,
                            "reward_" + i++,
                            BaseItem.from(displayItem),
                            items.stream().map(BaseItem::from).collect(Collectors.toList()),
                            chance,
                            false,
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
                            -1,
                            new ArrayList((List) ReflectionNavigator.of(rawReward).field("permissions").get()),
                            new CustomAlternativeReward()
                    );

                    registeredRewards.add(reward);
                }
            }

            List<String> openingMessage = Lists.newArrayList(
                    "&e&l%name%",
                    "",
                    Ui.smallCaps("&aRight &7Click to Open"),
                    Ui.smallCaps("&cLeft &7Click to Preview")
            );

            // This is the same key lookup and fallback as in convertKeys; the key item found here
            // is not used further in this method.
            ItemStack key = null;
            try {
                key = (ItemStack) ReflectionNavigator.of(crate).method("getKey").get();
            } catch (Exception ignored) {
                key = ItemBuilder.of(Material.TRIPWIRE_HOOK)
                        .setDisplayName("§aCrate Key")
                        .setLore(
                                "§7This is a lore line!",
                                "",
                                "§eUse this key in §6%crate%§e!")
                        .build();
            }
            String id = ReflectionNavigator.of(crate).method("getFileName").getString();

            // buildDefault supplies the base crate, and the setters below overwrite the migrated
            // fields.
            CrateType crateType = CrateFacade.buildDefault(id);

            // The display name is the file name in green, since no display name is read from
            // CrazyCrates.
            crateType.setDisplayName("§a" + id);
            crateType.setBlockType(new CrateBlockType(new ComplexMaterial(XMaterial.CHEST)));
            crateType.setIdleEffects(idleEffects);
            crateType.setOpeningAnimations(openingAnimations);
            // Links the crate to the key registered under the same file-name id in convertKeys.
            crateType.setLinkedKeysIds(Sets.newHashSet(id));
            crateType.setRegisteredRewards(registeredRewards);
            crateType.setGuaranteedRewardType(GuaranteedRewardType.DISABLED);

            registerCrate(crateType);
        }
    }

}
