/*
 * Converts the keys and crates of a separately installed crates plugin into this plugin's Key and
 * CrateType objects. convert first registers one Key per source key, then builds and registers one
 * CrateType per source crate. Rewards, cost, cooldown, permission and key ids are read from the
 * source. Block, particles, animations, hologram, menus and messages are fixed defaults. Much of
 * the source data is read through ReflectionNavigator by method name rather than through typed
 * calls, some lookups naming more than one method. isAvailable reports whether the source plugin
 * was found.
 */
package com.norsavo.phoenixcrates.thirdparty.impl;

import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.io.Files;
import com.google.gson.Gson;
import com.norsavo.phoenixcrates.Crates;
import com.norsavo.phoenixcrates.api.crate.animation.AnimationPhase;
import com.norsavo.phoenixcrates.api.crate.animation.PhaseType;
import com.norsavo.phoenixcrates.api.reward.GuaranteedRewardType;
import com.norsavo.phoenixcrates.api.reward.RewardsMode;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.Ui;
import com.norsavo.phoenixcrates.lib.common.utils.ParticleEffect;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.objects.ComplexMaterial;
import com.norsavo.phoenixcrates.lib.common.utils.utility.FileUtil;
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
import com.norsavo.phoenixcrates.managers.crates.type.list.OpeningAnimationList;
import com.norsavo.phoenixcrates.managers.keys.Key;
import com.norsavo.phoenixcrates.managers.reward.CustomAlternativeReward;
import com.norsavo.phoenixcrates.managers.reward.CustomReward;
import com.norsavo.phoenixcrates.registries.AnimationsRegistry;
import com.norsavo.phoenixcrates.thirdparty.Migration;
import com.norsavo.phoenixcrates.utilities.ReflectionNavigator;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.NonNull;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

import su.nightexpress.excellentcrates.CratesPlugin;
import su.nightexpress.excellentcrates.api.cost.CostEntry;
import su.nightexpress.excellentcrates.crate.cost.Cost;
import su.nightexpress.excellentcrates.crate.cost.entry.impl.KeyCostEntry;
import su.nightexpress.excellentcrates.crate.impl.Crate;
import su.nightexpress.excellentcrates.key.CrateKey;

public class ExcellentCratesMigration extends Migration {

    private static final Gson gson = new Gson();
    /**
     * Resolved once, when the migration is constructed. It is null when the plugin manager has no
     * plugin under that name, and the cast throws ClassCastException if the plugin found is of
     * another class.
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
    public void convert(@NonNull Player owner) throws Exception {
        convertKeys();
        convertCrates();
    }

    private void convertKeys() throws Exception{
        for (CrateKey oldKey : plugin.getKeyManager().getKeys()) {
            // The new key's id is the source key's file name without extension, so "vote.yml"
            // becomes "vote". The item is rebuilt from the source key's raw item, and virtual is
            // copied across.
            String keyId = Files.getNameWithoutExtension(oldKey.getFile().getName());

            Key key = new Key(true, keyId,
                    oldKey.isVirtual(),
                    false,
                    BaseItem.from(oldKey.getRawItem())
                    );

            Crates.getKeysManager().registerKey(key, true);
        }
    }

    private void convertCrates() throws Exception{
        for (Crate crate : plugin.getCrateManager().getCrates()) {
            // The crate id comes from the crate's file name in the same way as the key ids.
            String id = FileUtil.getNameWithoutExtension(crate.getFile().getName());

            {
                // Every migrated crate gets these same idle particles, animation phases and
                // hologram lines; none of them are read from the source crate.
                List<IdleEffect> idleEffects = Lists.newArrayList(
                        new IdleEffect(IdleEffectType.DEFAULT, new IdleEffectData(ParticleEffect.REDSTONE, Color.RED, 0, 0, 0, 1, 0.1, 2)),
                        new IdleEffect(IdleEffectType.DEFAULT, new IdleEffectData(ParticleEffect.FLAME, Color.WHITE, 0, 0, 0, 2, 0.1, 2)),
                        new IdleEffect(IdleEffectType.STAR, new IdleEffectData(ParticleEffect.SMOKE_NORMAL, Color.WHITE, 0, 0, 0, 0, 0, 2))
                );

                OpeningAnimationList openingAnimations = new OpeningAnimationList(
                    new OpeningPhase((AnimationPhase) AnimationsRegistry.getInstance().getPhaseById(PhaseType.PRE_OPENING, "DEFAULT").get(), new EmptyOpeningPhaseData()),
                    new OpeningPhase((AnimationPhase) AnimationsRegistry.getInstance().getPhaseById(PhaseType.OPENING, "NONE").get(), new EmptyOpeningPhaseData()),
                    new OpeningPhase((AnimationPhase) AnimationsRegistry.getInstance().getPhaseById(PhaseType.DISPLAYING, "DEFAULT").get(), new ColoredOpeningPhaseData(Color.WHITE))
                );

                List<String> hologramLines = Lists.newArrayList("&e&l%name% Crate", "", Ui.smallCaps("&aRight &7Click to Open"), Ui.smallCaps("&cLeft &7Click to Preview"));
                List<CustomReward> registeredRewards = new ArrayList<>();
                for (Object rawReward : crate.getRewards()) {
                    List<ItemStack> items = new ArrayList<>();
                    try {
                        // Each item of a reward is either an ItemStack, which is cloned, or an
                        // object converted through its getItemStack or createItemStack method. An
                        // exception anywhere in this loop ends it, and the items gathered so far
                        // are kept.
                        for (Object rawItem : ReflectionNavigator.of(rawReward).method("getItems").iterable()) {
                            if (rawItem instanceof ItemStack) {
                                items.add(((ItemStack) rawItem).clone());
                            } else {
                                items.add((ItemStack) ReflectionNavigator.of(rawItem).method("getItemStack", "createItemStack").get());
                            }
                        }
                    } catch (Exception e) {

                    }

                    ItemStack preview = null;
                    // The preview is read through getPreviewItem or getPreview and turned into an
                    // ItemStack the same way as the items.
                    Object rawPreview = ReflectionNavigator.of(rawReward).method("getPreviewItem", "getPreview").get();
                    if (rawPreview instanceof ItemStack) {
                        preview = ((ItemStack) rawPreview).clone();
                    } else {
                       preview = (ItemStack) ReflectionNavigator.of(rawPreview).method("getItemStack", "createItemStack").get();
                    }


                    List<String> commands = new ArrayList<>();
                    try{
                        // When getCommands can't be read, commands stays empty, and a reward that
                        // also has no items is given its preview as its only item.
                        commands.addAll(ReflectionNavigator.of(rawReward).method("getCommands").list());
                    }catch (Exception e){
                        if(items.isEmpty())
                            items.add(preview);

                    }

                    // A "[CONSOLE] " prefix is rewritten to "*", so "[CONSOLE] say hi" becomes
                    // "*say hi". String.replace changes every occurrence in that command, not just
                    // the leading one.
                    for (int i = 0; i < commands.size(); i++) {
                        if(commands.get(i).startsWith("[CONSOLE] ")){
                            commands.set(i, commands.get(i).replace("[CONSOLE] ", "*"));
                        }

                    }

                    // Id, broadcast flag, player-limit amount and ignored permissions are read
                    // reflectively, and the roll chance passes through fixPercentage. The -1
                    // argument and the disabled diamond-pickaxe alternative reward are the same
                    // for every reward.
                    CustomReward reward = new CustomReward(
                            true, ReflectionNavigator.of(rawReward).method("getId").getString(), BaseItem.from(preview),
                            items.stream().map(BaseItem::from).collect(Collectors.toList()),
                            fixPercentage(ReflectionNavigator.of(rawReward).method("getRollChance").getDouble()),
                            ReflectionNavigator.of(rawReward).method("isBroadcast").getBoolean(), commands,
                            ReflectionNavigator.of(rawReward).method("getPlayerLimits").method("getAmount").getInteger(), -1,
                            new ArrayList<>(ReflectionNavigator.of(rawReward).method(new String[]{"getIgnoredPermissions"}).list()),
                            new CustomAlternativeReward(false, BaseItem.vanilla(XMaterial.DIAMOND_PICKAXE, "&aAlternative Item"), false, false, new ArrayList<>())
                    );

                    registeredRewards.add(reward);
                }

                // Only the first value in the map's iteration order is used as the crate's cost,
                // and an empty map gives 0. A value that isn't a Number is replaced by its
                // getAmount result. The result then goes through toString and Double.parseDouble,
                // so an Integer 5 becomes 5.0.
                Map<Object, Object> costs = (Map<Object, Object>) ReflectionNavigator.of(crate).method("getCostMap", "getOpenCostMap").get();
                Object cost = Iterables.getFirst(costs.values(), null);
                if(cost == null)
                    cost = 0;
                if(!(cost instanceof Number)){
                    cost = ReflectionNavigator.of(cost).method("getAmount").get();
                }

                Set<String> keyIds = new HashSet<>();
                // When the crate has getKeyIds, its list is used as is. Otherwise key ids are
                // collected from every KeyCostEntry in every Cost of the crate, whether or not
                // that cost is enabled.
                boolean keyRequired = true;
                try{
                    keyIds.addAll(ReflectionNavigator.of(crate).method("getKeyIds").list());
                }catch (Exception e) {
                    for (Cost c : crate.getCosts()) {
                        for (CostEntry ce : c.getEntries()) {
                            if ((Object) ce instanceof KeyCostEntry) {
                                keyRequired|=c.isEnabled();
                                keyIds.add(((KeyCostEntry) (Object) ce).getKeyId());
                            }
                        }
                    }
                }

                // Each crate becomes a chest block with vanilla block engine data and the random
                // rewards mode, with guaranteed rewards disabled. The cooldown comes from
                // getOpeningCooldownTime or getOpenCooldown, and the permission flag and node are
                // copied from the source crate.
                CrateType crateType = new CrateType(false, true, id, crate.getName(),
                        new CrateBlockType(new ComplexMaterial(XMaterial.CHEST)),
                        new VanillaBlockEngineData(),
                        Double.parseDouble(cost.toString()),
                        ReflectionNavigator.of(crate).method("getOpeningCooldownTime", "getOpenCooldown").getInteger(),
                        true,
                        false,
                        crate.isPermissionRequired(),
                        crate.getPermission(),
                        idleEffects,
                        openingAnimations,
                        hologramLines,
                        0,
                        "default_rewards_preview",
                        "default_select_reward",
                        keyRequired,
                        keyIds,
                        "&ePlayer &a%player% &ejust got &6\"%reward%\" &ereward from the crate &6%crate%&e!",
                        RewardsMode.RANDOM,
                        registeredRewards,
                        GuaranteedRewardType.DISABLED
                );

                // Called once for each source crate, after all of its rewards, its cost and its
                // key ids have been collected.
                registerCrate(crateType);
            }
        }
    }

    /**
     * Null, NaN and magnitudes below 1.0E-15 become 0, so 1.0E-20 and -2.0E-16 both give 0. Any
     * other value, such as 25.0, is returned unchanged with no scaling.
     */
    private double fixPercentage(Double value) {
        if(value == null || value.isNaN()){
            return 0;
        }


        if(Math.abs(value) < 1.0E-15)
            return 0;

        return value;
    }
}
