/*
 * Copies CrazyCrates crates and keys into PhoenixCrates. It holds the plugin as a plain Object and
 * reaches every crate, prize and item through ReflectionNavigator by method or field name. convert
 * walks the same getCrateManager().getCrates() list twice: first it registers one key per crate,
 * then one CrateType per crate. Both passes use the crate's file name as the id, and each crate's
 * key set holds that id, so the key and crate made from one source crate share an identifier.
 * Reward chances come from the prizes' relative weights.
 */
package com.norsavo.phoenixcrates.thirdparty.impl;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.norsavo.phoenixcrates.Crates;
import com.norsavo.phoenixcrates.api.crate.animation.PhaseType;
import com.norsavo.phoenixcrates.api.reward.GuaranteedRewardType;
import com.norsavo.phoenixcrates.api.reward.RewardsMode;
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
import com.norsavo.phoenixcrates.managers.crates.engine.vanilla_block.VanillaBlockEngineData;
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
     * Any loaded plugin named CrazyCrates is accepted; its type is never checked, and all later
     * access goes through reflection by name.
     */
    private final Object plugin = Bukkit.getPluginManager().getPlugin("CrazyCrates");

    @Override
    public boolean isAvailable() {
        return plugin != null;
    }

    @Override
    public String getPluginName() {
        return "CrazyCrates";
    }

    @Override
    public void convert(Player owner) throws Exception{
        // Keys are converted before crates, so each key already exists in the keys manager when
        // the crate naming it is registered.
        convertKeys();
        convertCrates();
    }

    public void convertKeys() throws Exception {
        // The crate's file name becomes the key id, the same id convertCrates puts in the crate's
        // key set.
        for (Object crate : ReflectionNavigator.of(plugin).method("getCrateManager").method("getCrates").list()) {
            String id = ReflectionNavigator.of(crate).method("getFileName").getString();
            ItemStack key = null;
            // If reading the key item throws, the crate still gets a key: a tripwire hook with a
            // generic name and lore carrying a %crate% placeholder.
            try {
                key = ReflectionNavigator.of(crate).method("getKey").get();
            } catch (Exception ignored) {
                key = ItemBuilder.of(Material.TRIPWIRE_HOOK)
                        .setDisplayName("§aCrate Key")
                        .setLore("§7This is a lore line!", "", "§eUse this key in §6%crate%§e!")
                        .build();
            }
            Key crateKey = new Key(
                    true,
                    id,
                    false,
                    false,
                    BaseItem.from(key)
            );
            Crates.getKeysManager().registerKey(crateKey, true);
        }
    }

    public void convertCrates() throws Exception {
        for (Object crate : ReflectionNavigator.of(plugin).method("getCrateManager").method("getCrates").list()) {
            // Idle effects and opening phases are the same fixed defaults for every crate; the
            // phase lookups unwrap their results with get() unchecked.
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
            List<CustomReward> registeredRewards = new ArrayList<>();

            // Chances come from weights in two passes: the first sums every prize's weight, the
            // second divides each weight by that sum. For weights 1, 3 and 6 the total is 10, and
            // the chances become 10, 30 and 60.
            double totalWeight = 0;
            Object prizes = ReflectionNavigator.of(crate).method("getPrizes").list();
            // When no prize list comes back, the crate is still registered, with an empty reward
            // list.
            if(prizes != null) {
                for (Object rawReward : (List<Object>) prizes) {
                    totalWeight += ReflectionNavigator.of(rawReward).method("getWeight").getDouble();
                }

                int i = 0;
                for (Object rawReward : (List<Object>) prizes) {
                    // The prize's item builders become the reward's item list. When a prize has
                    // none, a clone of its display item is used instead, so the list is never
                    // empty. The display item is requested by passing the crate to getDisplayItem.
                    List<ItemStack> items = new ArrayList<>();
                    for (Object builder : ReflectionNavigator.of(rawReward).method("getItemBuilders").list()) {
                        items.add(ReflectionNavigator.<ItemStack>of(builder).method("asItemStack").get());
                    }
                    ItemStack displayItem = ReflectionNavigator.<ItemStack>of(rawReward).method("getDisplayItem", crate).get();
                    if (items.isEmpty()) {
                        items.add(displayItem.clone());
                    }
                    List<String> commands = new ArrayList<>(ReflectionNavigator.of(rawReward).method("getCommands").list());
                    double weight = ReflectionNavigator.of(rawReward).method("getWeight").getDouble();
                    double chance = 0;

                    // Only positive weights get a chance; a prize with weight 0 or less keeps
                    // chance 0. If every weight is 0 the division is skipped, so a zero total is
                    // never divided by.
                    if (weight > 0) {
                        chance = (weight / totalWeight) * 100;
                    }
                    // Reward ids follow position in the prize list (reward_0, reward_1, and so
                    // on), so they are unique within one crate. Commands and the prize's
                    // permissions field are copied into new lists.
                    CustomReward reward = new CustomReward(
                            true,
                            "reward_" + (i++),
                            BaseItem.from(displayItem),
                            items.stream().map(BaseItem::from).collect(Collectors.toList()),
                            chance,
                            false,
                            commands,
                            -1,
                            -1,
                            new ArrayList<String>(ReflectionNavigator.of(rawReward).field("permissions").get()),
                            new CustomAlternativeReward()
                    );
                    registeredRewards.add(reward);
                }
            }
            // The hologram text is fixed for every crate and is not read from the source crate.
            List<String> hologramLines = Lists.newArrayList("&e&l%name%", "", "&aRight &7Click to Open", "&7Left-Click to Preview");

            ItemStack key = null;
            try {
                key = ReflectionNavigator.of(crate).method("getKey").get();
            } catch (Exception ignored) {
                key = ItemBuilder.of(Material.TRIPWIRE_HOOK)
                        .setDisplayName("§aCrate Key")
                        .setLore("§7This is a lore line!", "", "§eUse this key in §6%crate%§e!")
                        .build();
            }
            // The display name is the file name with a "§a" prefix, since no display name is read
            // from the source; the key set holds the bare id registered in convertKeys.
            String id = ReflectionNavigator.of(crate).method("getFileName").getString();
            CrateType crateType = new CrateType(
                    false,
                    true,
                    id,
                    "§a" + id,
                    new CrateBlockType(new ComplexMaterial(XMaterial.CHEST)),
                    new VanillaBlockEngineData(),
                    0,
                    0,
                    true,
                    false,
                    false,
                    "phoenixcrates.crate." + id,
                    idleEffects,
                    openingAnimations,
                    hologramLines,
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
            // One CrateType is registered per source crate, in the order the crate manager lists
            // them.
            registerCrate(crateType);
        }
    }
}
