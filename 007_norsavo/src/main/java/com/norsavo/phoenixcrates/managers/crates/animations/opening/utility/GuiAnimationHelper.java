package com.norsavo.phoenixcrates.managers.crates.animations.opening.utility;

import com.norsavo.phoenixcrates.api.crate.animation.AnimationProperties;
import com.norsavo.phoenixcrates.api.reward.BaseReward;
import com.norsavo.phoenixcrates.internal.Translations;
import com.norsavo.phoenixcrates.lib.common.utils.inventory.ItemBuilder;
import com.norsavo.phoenixcrates.lib.common.utils.utility.MathUtil;
import com.norsavo.phoenixcrates.lib.xseries.XMaterial;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

/**
 * Shared building blocks for chest-GUI opening animations: XMaterial-backed
 * item builders for every configurable pane role, a reel builder that avoids
 * adjacent duplicates, and constants for the default materials.
 */
public final class GuiAnimationHelper {
    public static final String DEFAULT_TITLE = "&8&lOpening...";
    public static final String DEFAULT_FILLER = "BLACK_STAINED_GLASS_PANE";
    public static final String DEFAULT_MARKER_NORMAL = "YELLOW_STAINED_GLASS_PANE";
    public static final String DEFAULT_MARKER_FLICKER = "ORANGE_STAINED_GLASS_PANE";
    /**
     * Fixed-size list from Arrays.asList, shared by every caller that gets the default;
     * getChanceLore may hand it out directly, so it must not be modified. The leading blank entry
     * puts an empty line before the chance line.
     */
    public static final List<String> DEFAULT_CHANCE_LORE = Arrays.asList("", "&eYour chance: &6%chance%%");

    /** Rainbow pane cycle. */
    public static final Material[] RAINBOW_PALETTE = {
            Material.PURPLE_STAINED_GLASS_PANE,
            Material.BLUE_STAINED_GLASS_PANE,
            Material.CYAN_STAINED_GLASS_PANE,
            Material.LIME_STAINED_GLASS_PANE,
            Material.YELLOW_STAINED_GLASS_PANE,
            Material.ORANGE_STAINED_GLASS_PANE,
            Material.RED_STAINED_GLASS_PANE,
            Material.PINK_STAINED_GLASS_PANE,
            Material.MAGENTA_STAINED_GLASS_PANE
    };

    /**
     * Static helpers only; never instantiated.
     */
    private GuiAnimationHelper() {
    }

    /** Build a pane with a blank display name and a hidden tooltip. */
    public static ItemStack buildRainbowPane(Material material) {
        return ItemBuilder.of(new ItemStack(material))
                .setDisplayName(Translations.r("&r"))
                .setHideTooltip(true)
                .build();
    }

    // ---- per-animation config readers ----------------------------------

    public static String getTitle(AnimationProperties properties) {
        return properties.getPropertyOrDefault("title", DEFAULT_TITLE);
    }

    /**
     * Any List value is accepted unchecked, so non-string elements are not caught here. Any other
     * value, including a single string, falls back to DEFAULT_CHANCE_LORE. The configured list
     * itself is returned, not a copy.
     */
    public static List<String> getChanceLore(AnimationProperties properties) {
        Object raw = properties.getProperty("chanceLore");
        if (raw instanceof List) {
            @SuppressWarnings("unchecked")
            List<String> lore = (List<String>) raw;
            return lore;
        }
        return DEFAULT_CHANCE_LORE;
    }

    // ---- pane builders -------------------------------------------------

    /**
     * Build a single pane item from an XMaterial config key plus an optional
     * custom model data and an optional item model. The display name is blank
     * and the tooltip is hidden.
     *
     * <p>When {@code prefix + "Cmd"} is positive it is applied as custom model
     * data; when {@code prefix + "Model"} is non-empty it is applied as the
     * item model. Both may be applied together. An unknown material falls
     * back to a black glass pane.</p>
     */
    public static ItemStack buildMaterial(AnimationProperties properties, String prefix, String defaultMaterial) {
        String matName = properties.getPropertyOrDefault(prefix, defaultMaterial);
        try {
            // An unknown or null name throws here and lands in the catch below.
            XMaterial xMat = XMaterial.valueOf(matName);
            ItemStack item = xMat.parseItem();
            // A material absent on the running server version parses to null. This path returns a
            // plain black pane, without the blank name and hidden tooltip set below.
            if (item == null) return XMaterial.BLACK_STAINED_GLASS_PANE.parseItem();
            ItemBuilder builder = ItemBuilder.of(item)
                    .setDisplayName(Translations.r("&r"))
                    .setHideTooltip(true);
            // Zero or negative means no custom model data, e.g. an unset "fillerCmd" reads 0 and
            // is skipped.
            int cmd = properties.getPropertyOrDefault(prefix + "Cmd", 0);
            if (cmd > 0) builder.setCustomModelData(cmd);
            String model = properties.getPropertyOrDefault(prefix + "Model", "");
            if (model != null && !model.isEmpty()) builder.setItemModel(model);
            return builder.build();
        } catch (Exception e) {
            return ItemBuilder.of(XMaterial.BLACK_STAINED_GLASS_PANE.parseItem())
                    .setDisplayName(Translations.r("&r"))
                    .setHideTooltip(true)
                    .build();
        }
    }

    /**
     * Each role reads three keys from its prefix, e.g. "filler", "fillerCmd" and "fillerModel".
     */
    public static ItemStack buildFiller(AnimationProperties properties) {
        return buildMaterial(properties, "filler", DEFAULT_FILLER);
    }

    public static ItemStack buildMarkerNormal(AnimationProperties properties) {
        return buildMaterial(properties, "markerNormal", DEFAULT_MARKER_NORMAL);
    }

    public static ItemStack buildMarkerFlicker(AnimationProperties properties) {
        return buildMaterial(properties, "markerFlicker", DEFAULT_MARKER_FLICKER);
    }

    /** {@code blackGlass} role. */
    public static ItemStack buildBlackGlass(AnimationProperties properties) {
        return buildMaterial(properties, "blackGlass", "BLACK_STAINED_GLASS_PANE");
    }

    public static ItemStack buildYellowGlass(AnimationProperties properties) {
        return buildMaterial(properties, "yellowGlass", "YELLOW_STAINED_GLASS_PANE");
    }

    public static ItemStack buildWhiteGlass(AnimationProperties properties) {
        return buildMaterial(properties, "whiteGlass", "WHITE_STAINED_GLASS_PANE");
    }

    public static ItemStack buildGrayGlass(AnimationProperties properties) {
        return buildMaterial(properties, "grayGlass", "GRAY_STAINED_GLASS_PANE");
    }

    public static ItemStack buildPurpleGlass(AnimationProperties properties) {
        return buildMaterial(properties, "purpleGlass", "PURPLE_STAINED_GLASS_PANE");
    }

    /**
     * Build a reel where adjacent slots try to avoid sharing the same reward,
     * and the slots directly beside the winner try to differ from it.
     *
     * @param availableRewards The distinct reward pool.
     * @param size             Desired reel length.
     * @param winnerIndex      Index of the winning slot.
     * @param winner           The pre-selected winning reward.
     * @return An ordered reel whose {@code winnerIndex} entry is {@code winner}.
     */
    public static List<BaseReward> buildDedupedReel(
            List<? extends BaseReward> availableRewards, int size, int winnerIndex, BaseReward winner) {
        // Requires 0 <= winnerIndex < size; otherwise the set calls below throw
        // IndexOutOfBoundsException.
        List<com.norsavo.phoenixcrates.api.reward.BaseReward> reel = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            // The first pass only avoids the left neighbour; slot 0 has nothing to avoid.
            reel.add(nextDistinctReward(availableRewards, i > 0 ? reel.get(i - 1) : null, null));
        }
        // Overwriting a slot can put the winner beside an equal reward, so both neighbours are
        // redrawn. Example: with size 5 and winnerIndex 2, slot 1 avoids the winner and slot 0,
        // and slot 3 avoids the winner and slot 4.
        reel.set(winnerIndex, winner);
        if (winnerIndex - 1 >= 0) {
            reel.set(winnerIndex - 1, nextDistinctReward(availableRewards, winner,
                    winnerIndex - 2 >= 0 ? reel.get(winnerIndex - 2) : null));
        }
        if (winnerIndex + 1 < size) {
            reel.set(winnerIndex + 1, nextDistinctReward(availableRewards, winner,
                    winnerIndex + 2 < size ? reel.get(winnerIndex + 2) : null));
        }
        return reel;
    }

    /**
     * Draw a reward from {@code availableRewards} that isn't identical to
     * either avoidee. Gives up after 20 attempts and returns the last pick;
     * pools with at most one reward return a pick directly.
     */
    private static BaseReward nextDistinctReward(List<? extends BaseReward> availableRewards, BaseReward avoid1, BaseReward avoid2) {
        // With zero or one reward no distinct pick exists, so repeats are unavoidable.
        if (availableRewards.size() <= 1) {
            return MathUtil.random(availableRewards);
        }
        BaseReward candidate;
        int attempts = 0;
        do {
            candidate = MathUtil.random(availableRewards);
        } while (++attempts < 20 && (candidate == avoid1 || candidate == avoid2));
        return candidate;
    }
}
