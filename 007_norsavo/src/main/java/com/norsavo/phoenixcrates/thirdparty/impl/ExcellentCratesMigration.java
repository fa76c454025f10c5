/*
 * Migrates every key and crate from the loaded ExcellentCrates plugin into this plugin's key and
 * crate registries. convert registers the keys first and then the crates. Each crate gets fixed
 * idle effects and opening phases, and its rewards, open cost, cooldown and linked keys are copied
 * over. Most reward and crate values are read by reflection from the ExcellentCrates objects.
 * Several alternative getter names are tried, and try/catch blocks fall back when a getter is not
 * available.
 */
package com.norsavo.phoenixcrates.thirdparty.impl;

import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.io.Files;
import com.google.gson.Gson;
import com.norsavo.phoenixcrates.api.crate.animation.AnimationPhase;
import com.norsavo.phoenixcrates.api.crate.animation.PhaseType;
import com.norsavo.phoenixcrates.api.reward.GuaranteedRewardType;
import com.norsavo.phoenixcrates.facades.CrateFacade;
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
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import lombok.NonNull;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;

import su.nightexpress.excellentcrates.CratesPlugin;
import su.nightexpress.excellentcrates.api.cost.CostEntry;
import su.nightexpress.excellentcrates.crate.cost.Cost;
import su.nightexpress.excellentcrates.crate.cost.entry.impl.KeyCostEntry;
import su.nightexpress.excellentcrates.crate.impl.Crate;
import su.nightexpress.excellentcrates.key.CrateKey;

public class ExcellentCratesMigration extends Migration {

    private static final Gson gson = new Gson()
        ;
    /**
     * Resolved once, when the migration is constructed. It is null when ExcellentCrates is not
     * loaded, which is the case isAvailable reports.
     */
    private final CratesPlugin plugin = (CratesPlugin) Bukkit.getPluginManager().getPlugin("ExcellentCrates");

    @Override
    public boolean isAvailable() {
        return this.plugin != null;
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

    private void convertKeys() throws Exception {
        for (CrateKey oldKey : plugin.getKeyManager().getKeys()) {
            // The key id is the key's file name without its extension, so "vote.yml" becomes
            // "vote".
            String keyId = com.google.common.io.Files.getNameWithoutExtension(oldKey.getFile().getName());
            Key key = new Key(true, keyId, oldKey.isVirtual(), false, BaseItem.from(oldKey.getRawItem()));
            registerKey(key);
        }
    }

    private void convertCrates() throws Exception {
        for (Crate crate : plugin.getCrateManager().getCrates()) {
            // The crate id comes from the crate's file name in the same way.
            String id = FileUtil.getNameWithoutExtension(crate.getFile().getName());
            // Every migrated crate gets this same fixed set of idle particle effects; none of them
            // are read from the source crate.
            List<IdleEffect> idleEffects = Lists.newArrayList(
                new IdleEffect(IdleEffectType.DEFAULT, new IdleEffectData(ParticleEffect.REDSTONE, Color.RED, 0, 0, 0, 1, 0.1, 2)),
                new IdleEffect(IdleEffectType.DEFAULT, new IdleEffectData(ParticleEffect.FLAME, Color.WHITE, 0, 0, 0, 2, 0.1, 2)),
                new IdleEffect(IdleEffectType.STAR, new IdleEffectData(ParticleEffect.SMOKE_NORMAL, Color.WHITE, 0, 0, 0, 0, 0, 2))
            );
            // The opening phases are looked up by type and id in the animations registry, and they
            // are the same for every crate.
            OpeningAnimationWrapper openingAnimations = new OpeningAnimationWrapper(
                new OpeningPhase((AnimationPhase) AnimationsRegistry.getInstance().getPhaseById(PhaseType.PRE_OPENING, "DEFAULT").get(), new EmptyOpeningPhaseData()),
                new OpeningPhase((AnimationPhase) AnimationsRegistry.getInstance().getPhaseById(PhaseType.OPENING, "NONE").get(), new EmptyOpeningPhaseData()),
                new OpeningPhase((AnimationPhase) AnimationsRegistry.getInstance().getPhaseById(PhaseType.DISPLAYING, "DEFAULT").get(), new ColoredOpeningPhaseData(Color.WHITE))
            );

            List<String> hologramLines = Lists.newArrayList(
                "&e&l%name%", "", Ui.smallCaps("&aRight &7Click to Open"), Ui.smallCaps("&cLeft &7Click to Preview")
            );

            List<CustomReward> registeredRewards = new ArrayList<>();
            for (Object rawReward : crate.getRewards()) {
                // Items are gathered until the first failure. If getItems or an item conversion
                // throws, the items collected so far are kept and the rest are skipped.
                List<org.bukkit.inventory.ItemStack> items = new ArrayList<>();
                try {
                    for (Object rawItem : ReflectionNavigator.of(rawReward).method("getItems").iterable()) {
                        // Raw ItemStacks are cloned. Any other item wrapper is asked for its stack
                        // through getItemStack or createItemStack.
                        if (rawItem instanceof org.bukkit.inventory.ItemStack) {
                            items.add(((org.bukkit.inventory.ItemStack) rawItem).clone());
                        } else {
                            items.add((org.bukkit.inventory.ItemStack) ReflectionNavigator.of(rawItem).method("getItemStack", "createItemStack").get());
                        }
                    }
                } catch (Exception ignored) {}
                org.bukkit.inventory.ItemStack preview = null;
                // The preview is resolved the same way as the items: a direct ItemStack is cloned,
                // and anything else is converted through its getter.
                Object rawPreview = ReflectionNavigator.of(rawReward).method("getPreviewItem", "getPreview").get();
                if (rawPreview instanceof org.bukkit.inventory.ItemStack) {
                    preview = ((org.bukkit.inventory.ItemStack) rawPreview).clone();
                } else {
                    preview = (org.bukkit.inventory.ItemStack) ReflectionNavigator.of(rawPreview).method("getItemStack", "createItemStack").get();
                }

                List<String> commands = new ArrayList<>();
                try {
                    commands.addAll(ReflectionNavigator.of(rawReward).method("getCommands").list());
                } catch (Exception ignored) {
                    // no commands available: give the preview item when the reward has no items
                    if (items.isEmpty())
                        items.add(preview);
                }
                // A command that starts with the console tag has the tag replaced by "*". For
                // example, "[CONSOLE] give %player% diamond" becomes "*give %player% diamond".
                // replace acts on every occurrence of the tag in the string, not only the leading
                // one.
                for (int i = 0; i < commands.size(); i++) {
                    if (commands.get(i).startsWith("[CONSOLE] "))
                        commands.set(i, commands.get(i).replace("[CONSOLE] ", "*"));
                }

                CustomReward reward = new CustomReward(
                    true,
                    true,
                    ReflectionNavigator.of(rawReward).method("getId").getString(),
                    BaseItem.from(preview),
                    items.stream().map(BaseItem::from).collect(Collectors.toList()),
                    fixPercentage(ReflectionNavigator.of(rawReward).method("getRollChance").getDouble()),
                    ReflectionNavigator.of(rawReward).method("isBroadcast").getBoolean(),
                    true,
                    false,
                    commands,
                    ReflectionNavigator.of(rawReward).method("getLimits", "getPlayerLimits").method("getPlayerAmount", "getAmount").getInteger(),
                    -1,
                    0,0,0,0,-1,-1,
                    new ArrayList<>(ReflectionNavigator.of(rawReward).method(new String[]{"getIgnoredPermissions"}).list()),
                    new CustomAlternativeReward(false, BaseItem.vanilla(XMaterial.DIAMOND_PICKAXE, "&aAlternative Iem"), false, false, true, false, new ArrayList<>())
                );
                registeredRewards.add(reward);
            }

            // Only the first value of the cost map is used. Which value that is depends on the
            // map's iteration order.
            Map costs = (Map) ReflectionNavigator.of(crate).method("getCostMap", "getOpenCostMap").get();
            Object cost = Iterables.getFirst(costs.values(), null);
            if (cost == null)
                cost = 0d;
            // A non-numeric cost object is reduced to an amount. With entries, each entry's amount
            // overwrites the last, so entries of 5 and 10 leave 10. If getEntries fails, getAmount
            // is tried on the cost itself.
            if (!(cost instanceof Number)) {
                try {
                    for (Object obj : ReflectionNavigator.of(cost).method("getEntries").list()) {
                        try {
                            cost = ReflectionNavigator.of(obj).method("getAmount").get();
                        } catch (Exception ignored) {}
                    }
                } catch (Exception ignored) {
                    try {
                        cost = ReflectionNavigator.of(cost).method("getAmount").get();
                    } catch (Exception ignored2) {}
                }
            }

            Set<String> keyIds = new HashSet<>();
            // The key is required when the crate exposes a key id list.
            boolean keyRequired = true;
            try {
                keyIds.addAll(ReflectionNavigator.of(crate).method("getKeyIds").list());
            } catch (Exception ignored) {
                // no key id list: collect the keys from the crate's cost entries
                keyRequired = false;
                // Every key cost entry adds its key id, even one in a disabled cost. The key
                // becomes required only if at least one cost holding a key entry is enabled. For
                // example, a disabled cost with key A plus an enabled cost with key B gives {A, B}
                // and keyRequired true.
                for (Cost c : crate.getCosts()) {
                    for (CostEntry ce : c.getEntries()) {
                        if ((Object) ce instanceof KeyCostEntry) {
                            keyRequired |= c.isEnabled();
                            keyIds.add(((KeyCostEntry) (Object) ce).getKeyId());
                        }
                    }
                }
            }

            // The crate starts from the default crate type for this id. Only the properties set
            // below are overridden.
            CrateType crateType = CrateFacade.buildDefault(id);
            crateType.setDisplayName(parseColors(crate.getName()));
            crateType.setBlockType(new CrateBlockType(new ComplexMaterial(XMaterial.CHEST)));
            // The cost is turned into a double through its string form, so an Integer 5 becomes
            // "5" and then 5.0.
            crateType.setOpenMoneyCost((double) Double.parseDouble(cost.toString()));
            crateType.setOpenCooldownSeconds(ReflectionNavigator.of(crate).method("getOpeningCooldownTime", "getOpenCooldown").getInteger());
            crateType.setPermissionRequired(crate.isPermissionRequired());
            crateType.setPermission(crate.getPermission());
            crateType.setIdleEffects(idleEffects);
            crateType.setOpeningAnimations(openingAnimations);
            crateType.setKeyRequired(keyRequired);
            crateType.setLinkedKeysIds(keyIds);
            crateType.setRegisteredRewards(registeredRewards);
            crateType.setGuaranteedRewardType(GuaranteedRewardType.DISABLED);

            registerCrate(crateType);
        }
    }

    /**
     * Returns 0 for null or NaN. It also returns 0 for any magnitude below 1e-15, so 1e-20 becomes
     * 0.0. Any other value is returned unchanged.
     */
    private double fixPercentage(Double value) {
        if (value == null || value.isNaN()) {
            return 0;
        }
        double epsilon = 1e-15;
        if (Math.abs(value) < epsilon) {
            return 0.0;
        }
        return value;
    }

    /**
     * Prefixes bare hex colours with "&", matching case-insensitively. "#FFAA00Gold" becomes
     * "&#FFAA00Gold", while "&#FFAA00" is skipped by the lookbehind. An empty name is returned as
     * is.
     */
    private String parseColors(@NotNull String name) {
        if (name.isEmpty())
            return name;
        Pattern pattern = Pattern.compile("(?i)(?<!&)#([0-9a-f]{6})");
        Matcher matcher = pattern.matcher(name);
        return matcher.replaceAll("&#$1");
    }
}
