/*
 * Imports every key and crate from another crate plugin running on the same Bukkit server and
 * registers them through the registerKey and registerCrate methods inherited from Migration.
 * convert registers all keys first and then builds one CrateType per source crate. Crate data
 * comes partly from the source plugin's typed API and partly through ReflectionNavigator, which
 * tries several method names so that rewards, costs, limits and cooldowns can be read from
 * differing API shapes. Optional reflective reads that fail fall back to defaults. Every crate
 * gets the same fixed idle effects, opening animation and chest block.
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
import org.bukkit.Material;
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

    private final static Gson gson = new Gson();
    /**
     * Null when the source plugin is not loaded; isAvailable reports this, and the conversion
     * methods dereference it without checking.
     */
    private final CratesPlugin plugin;

    public ExcellentCratesMigration() {
        // getPlugin returns null when no plugin of that name is loaded, and casting null leaves
        // the field null instead of throwing.
        plugin = (CratesPlugin) Bukkit.getPluginManager().getPlugin("ExcellentCrates");
    }

    @Override
    public boolean isAvailable() {
        return plugin != null;
    }

    /**
     * This method is responsible for converting all CrateTypes, Keys and Rewards from the third-party plugin to
     * PhoenixCrates.
     *
     * @param owner The player who initiated the conversion process.
     */
    @Override
    public void convert(@NonNull Player owner) throws Exception {
        convertKeys();
        convertCrates();
    }

    private void convertKeys() throws Exception {
        for (CrateKey oldKey : plugin.getKeyManager().getKeys()) {
            // The key id is the source file name without its extension, so "vote.yml" becomes
            // "vote".
            String keyId = Files.getNameWithoutExtension(oldKey.getFile().getName());
            Key key = new Key(true, keyId, oldKey.isVirtual(), false, BaseItem.from(oldKey.getRawItem()));
            registerKey(key);
        }
    }

    private void convertCrates() throws Exception {
        for (Crate crate : plugin.getCrateManager().getCrates()) {
            // Crate ids are derived from file names in the same way as key ids, e.g. "rare.yml"
            // gives "rare".
            String id = FileUtil.getNameWithoutExtension(crate.getFile().getName());

            List<IdleEffect> idleEffects = Lists.newArrayList();
            // These three particle effects are the same for every imported crate, because none of
            // the source crate's visuals are read.
            idleEffects.add(new IdleEffect(IdleEffectType.DEFAULT, new IdleEffectData(ParticleEffect.REDSTONE, Color.RED, 0d, 0d, 0d, 1d, 0.1d, 2)));
            idleEffects.add(new IdleEffect(IdleEffectType.DEFAULT, new IdleEffectData(ParticleEffect.FLAME, Color.WHITE, 0d, 0d, 0d, 2d, 0.1d, 2)));
            idleEffects.add(new IdleEffect(IdleEffectType.STAR, new IdleEffectData(ParticleEffect.SMOKE_NORMAL, Color.WHITE, 0d, 0d, 0d, 0d, 0d, 2)));

            // Each phase is looked up by type and id in the registry, and get() is called on the
            // result without a presence check.
            OpeningAnimationWrapper openingAnimations = new OpeningAnimationWrapper(
                    new OpeningPhase((AnimationPhase) AnimationsRegistry.getInstance().getPhaseById(PhaseType.PRE_OPENING, "DEFAULT").get(),
                            new EmptyOpeningPhaseData()),
                    new OpeningPhase((AnimationPhase) AnimationsRegistry.getInstance().getPhaseById(PhaseType.OPENING, "NONE").get(),
                            new EmptyOpeningPhaseData()),
                    new OpeningPhase((AnimationPhase) AnimationsRegistry.getInstance().getPhaseById(PhaseType.DISPLAYING, "DEFAULT").get(),
                            new ColoredOpeningPhaseData(Color.WHITE))
            );

            List<String> hologram = Lists.newArrayList(
                    "&e&l%name%",
                    "",
                    Ui.smallCaps("&aRight &7Click to Open"),
                    Ui.smallCaps("&cLeft &7Click to Preview")
            );

            List<CustomReward> registeredRewards = new ArrayList<>();

            // Rewards are handled as plain Objects because every field after this point is read by
            // reflection.
            for (Object rawReward : crate.getRewards()) {
                List<ItemStack> items = new ArrayList<>();

                // Each item is either a raw ItemStack, which is cloned, or a wrapper asked for its
                // stack via getItemStack or createItemStack. Any exception stops the loop but
                // keeps the items already collected.
                try {
                    for (Object rawItem : ReflectionNavigator.of(rawReward).method("getItems").iterable()) {
                        if (rawItem instanceof ItemStack)
                            items.add(((ItemStack) rawItem).clone());
                        else {
                            items.add((ItemStack) ReflectionNavigator.of(rawItem).method(new String[]{"getItemStack", "createItemStack"}).get());
                        }
                    }
                }
                catch (Exception ignored) {}

                ItemStack preview = null;

                // This read is not inside a try, so any exception thrown here leaves convertCrates
                // and ends the whole conversion.
                Object rawPreview = ReflectionNavigator.of(rawReward).method(new String[]{"getPreviewItem", "getPreview"}).get();

                if (rawPreview instanceof ItemStack)
                    preview = ((ItemStack) rawPreview).clone();
                else {
                    preview = (ItemStack) ReflectionNavigator.of(rawPreview).method(new String[]{"getItemStack", "createItemStack"}).get();
                }

                List<String> commands = new ArrayList<>();

                // A reward without getCommands is treated as an item-only reward. If no items were
                // collected, its preview becomes the item it gives.
                try {
                    commands.addAll(ReflectionNavigator.of(rawReward).method("getCommands").list());
                } catch (Exception ignored) {
                    if (items.isEmpty())
                        items.add(preview);
                }

                // replace removes every occurrence of the marker, not only the leading one. For
                // example, "[CONSOLE] give %player% diamond" becomes "give %player% diamond".
                for (int i = 0; i < commands.size(); i++) {
                    if (commands.get(i).startsWith("[CONSOLE] ")) {
                        commands.set(i, commands.get(i).replace("[CONSOLE] ", ""));
                    }
                }

                // The roll chance passes through fixPercentage. The per-player limit is read by
                // chaining getLimits or getPlayerLimits into getPlayerAmount or getAmount, and the
                // ignored permissions are copied into a new list.
                CustomReward reward = new CustomReward(true, true,
                        ReflectionNavigator.of(rawReward).method("getId").getString(), BaseItem.from(preview),
                        items.stream().map(BaseItem::from).collect(Collectors.toList()),
                        fixPercentage(ReflectionNavigator.of(rawReward).method("getRollChance").getDouble()),
                        ReflectionNavigator.of(rawReward).method("isBroadcast").getBoolean(),
                        true, false, commands,
                        ReflectionNavigator.of(rawReward).method(new String[]{"getLimits", "getPlayerLimits"}).method(new String[]{"getPlayerAmount", "getAmount"}).getInteger(),
                        -1, 0L, 0L, 0L, 0L, -1, -1,
                        new ArrayList<>(ReflectionNavigator.of(rawReward).method("getIgnoredPermissions").list()),
                        new CustomAlternativeReward(false, BaseItem.vanilla(Material.DIAMOND_PICKAXE, "&aAlternative Iem"), false, false, true, false, new ArrayList<>())
                );

                registeredRewards.add(reward);
            }

            // The first value is taken in the map's iteration order, and an empty map yields a
            // cost of 0.0.
            Object cost = ReflectionNavigator.of(crate).method(new String[]{"getCostMap", "getOpenCostMap"}).get();
            cost = Iterables.getFirst(((Map)cost).values(), null);
            if (cost == null) cost = 0.0;

            // A value that is not a Number is treated as a cost object. Each entry's getAmount
            // overwrites cost, so the last entry that answers wins. If getEntries fails, the
            // object itself is asked for getAmount.
            if (!(cost instanceof Number)) {
                try {
                    for (Object obj : ReflectionNavigator.of(cost).method("getEntries").list()) {
                        try {
                            cost = ReflectionNavigator.of(obj).method("getAmount").get();
                        }
                        catch (Exception ignored) {}
                    }
                } catch (Exception e) {
                    try {
                        cost = ReflectionNavigator.of(cost).method("getAmount").get();
                    } catch (Exception ignored) {}
                }
            }

            Set<String> keyIds = new HashSet<>();
            boolean keyRequired = true;

            // When getKeyIds exists, the crate always requires a key. Otherwise the key ids are
            // collected from the KeyCostEntry items inside the crate's costs.
            try {
                keyIds.addAll(ReflectionNavigator.of(crate).method("getKeyIds").list());
            }
            catch (Exception ignored) {
                keyRequired = false;
                for (Cost c : crate.getCosts()) {
                    for (CostEntry ce : c.getEntries()) {
                        if (ce instanceof KeyCostEntry) {
                            // A key is required only if at least one Cost holding a key entry is
                            // enabled, yet key ids are collected from disabled costs too.
                            keyRequired |= c.isEnabled();
                            keyIds.add(((KeyCostEntry) ce).getKeyId());
                        }
                    }
                }
            }

            // Starts from the default crate and overrides only the fields read above; the rest
            // keep the defaults from buildDefault.
            CrateType crateType = CrateFacade.buildDefault(id);
            crateType.setDisplayName(parseColors(crate.getName()));
            crateType.setBlockType(new CrateBlockType(new ComplexMaterial(Material.CHEST)));
            // The cost is parsed from its text form, so it must be numeric by now, e.g. 150.0
            // gives "150.0"; other text throws NumberFormatException.
            crateType.setOpenMoneyCost(Double.parseDouble(cost.toString()));
            crateType.setOpenCooldownSeconds(ReflectionNavigator.of(crate).method(new String[]{"getOpeningCooldownTime", "getOpenCooldown"}).getInteger());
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
     * null and NaN become 0. A magnitude below 1e-15 is clamped to 0.0, e.g. 1e-16 gives 0.0,
     * while 25.0 and negative values pass through unchanged.
     */
    private double fixPercentage(Double value) {
        if (value == null || value.isNaN()) return 0;

        if (Math.abs(value) < 0.000000000000001) {
            return 0.0d;
        }

        return value;
    }

    /**
     * Converts hex color codes (#RRGGBB) to the format used in Minecraft (&#RRGGBB).
     * This method searches for hex color codes in the provided string and formats them appropriately.
     *
     * @param name The input string containing hex color codes to be converted.
     * @return A string with hex color codes formatted for Minecraft.
     */
    private String parseColors(@NotNull String name) {
        if (name.isEmpty()) {
            return name;
        }

        // The negative lookbehind skips codes that already have '&', and (?i) accepts either case.
        // For example, "#FF0000Gold" becomes "&#FF0000Gold", while "&#FF0000Gold" is left as is.
        Pattern pattern = Pattern.compile("(?i)(?<!&)#([0-9a-f]{6})");
        Matcher matcher = pattern.matcher(name);

        return matcher.replaceAll("&#$1");
    }

    @Override
    public String getPluginName() {
        // Names the source plugin this migration reads.
        return "ExcellentCrates";
    }
}
