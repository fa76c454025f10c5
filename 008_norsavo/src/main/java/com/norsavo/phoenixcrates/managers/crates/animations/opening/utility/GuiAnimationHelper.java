/*
 * Builds the filler, marker and glass-pane items that GUI opening animations place in their menus,
 * and lays out the reel of rewards those menus scroll through. Each item builder reads a material
 * name from the animation's properties under a fixed key, uses a default name when the key is
 * absent, and adds optional model data from sibling keys. The reel builder draws rewards slot by
 * slot so neighbours differ, then places the winning reward at the center slot and redraws the two
 * slots beside it.
 */
package com.norsavo.phoenixcrates.managers.crates.animations.opening.utility;

import com.norsavo.phoenixcrates.api.crate.animation.AnimationProperties;
import com.norsavo.phoenixcrates.api.reward.BaseReward;
import com.norsavo.phoenixcrates.internal.Translations;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.objects.ComplexMaterial;
import com.norsavo.phoenixcrates.lib.common.utils.inventory.ItemBuilder;
import com.norsavo.phoenixcrates.lib.common.utils.utility.MathUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

/**
 * Shared item-builder and reel utility for GUI-based opening animations.
 */
public final class GuiAnimationHelper {

    private GuiAnimationHelper() {}

    // ==========================================
    // Rainbow Palette
    // ==========================================

    public static ItemStack buildRainbowPane(Material material) {
        return ItemBuilder.of(new ItemStack(material)).setDisplayName(Translations.r("&r")).setHideTooltip(true).build();
    }

    /**
     * Nine pane colours in the order purple, blue, cyan, lime, yellow, orange, red, pink, magenta;
     * any entry can be turned into a blank item with buildRainbowPane.
     */
    public static final Material[] RAINBOW_PALETTE = {
        Material.PURPLE_STAINED_GLASS_PANE, Material.BLUE_STAINED_GLASS_PANE, Material.CYAN_STAINED_GLASS_PANE,
        Material.LIME_STAINED_GLASS_PANE, Material.YELLOW_STAINED_GLASS_PANE, Material.ORANGE_STAINED_GLASS_PANE,
        Material.RED_STAINED_GLASS_PANE, Material.PINK_STAINED_GLASS_PANE, Material.MAGENTA_STAINED_GLASS_PANE
    };

    // ==========================================
    // Property Defaults
    // ==========================================

    public static final String DEFAULT_TITLE = "&8&lOpening...";
    /**
     * These defaults are material names rather than Material values, because buildMaterial
     * resolves them through ComplexMaterial.match; a name it cannot match ends in the black-pane
     * fallback.
     */
    public static final String DEFAULT_FILLER = "BLACK_STAINED_GLASS_PANE";
    public static final String DEFAULT_MARKER_NORMAL = "YELLOW_STAINED_GLASS_PANE";
    public static final String DEFAULT_MARKER_FLICKER = "ORANGE_STAINED_GLASS_PANE";

    /**
     * A blank line followed by the chance line. Arrays.asList returns a fixed-size list, so a
     * caller that gets it from getChanceLore cannot add or remove lines.
     */
    public static final List<String> DEFAULT_CHANCE_LORE = Arrays.asList(
        "", "&eYour chance: &6%chance%%");

    public static String getTitle(AnimationProperties props) {
        return props.getPropertyOrDefault("title", DEFAULT_TITLE);
    }

    /**
     * Any List stored under chanceLore is cast and returned as it is, without checking its
     * elements. A missing key, or a value of any other type, yields the shared default.
     */
    @SuppressWarnings("unchecked")
    public static List<String> getChanceLore(AnimationProperties props) {
        Object val = props.getProperty("chanceLore");
        if (val instanceof List) return (List<String>) val;
        return DEFAULT_CHANCE_LORE;
    }

    // ==========================================
    // Material Builders
    // ==========================================

    /**
     * Builds an ItemStack from a material config key, with optional cmd and model support.
     */
    public static ItemStack buildMaterial(AnimationProperties props, String key, String defaultValue) {
        String matName = props.getPropertyOrDefault(key, defaultValue);
        try {
            ComplexMaterial cm = ComplexMaterial.match(matName);
            // A failed match and a null parsed item both lead to the black pane on the next line.
            // Unlike the pane from the catch branch, that pane gets no blank name and no hidden
            // tooltip.
            ItemStack item = cm == null ? null : cm.parseItem();
            if (item == null) return new ItemStack(Material.BLACK_STAINED_GLASS_PANE);
            ItemBuilder builder = ItemBuilder.of(item).setDisplayName(Translations.r("&r")).setHideTooltip(true);
            // Sibling keys add a suffix to the base key. For the key filler, the model data comes
            // from fillerCmd and the model from fillerModel. Data of zero or less, or an empty
            // model, leaves the item unchanged.
            int cmd = props.getPropertyOrDefault(key + "Cmd", 0);
            if (cmd > 0) {
                builder.setCustomModelData(cmd);
            }
            String model = props.getPropertyOrDefault(key + "Model", "");
            if (model != null && !model.isEmpty()) {
                builder.setItemModel(model);
            }
            return builder.build();
        } catch (Exception e) {
            return ItemBuilder.of(new ItemStack(Material.BLACK_STAINED_GLASS_PANE))
                .setDisplayName(Translations.r("&r")).setHideTooltip(true).build();
        }
    }

    public static ItemStack buildFiller(AnimationProperties props) {
        return buildMaterial(props, "filler", DEFAULT_FILLER);
    }

    public static ItemStack buildMarkerNormal(AnimationProperties props) {
        return buildMaterial(props, "markerNormal", DEFAULT_MARKER_NORMAL);
    }

    public static ItemStack buildMarkerFlicker(AnimationProperties props) {
        return buildMaterial(props, "markerFlicker", DEFAULT_MARKER_FLICKER);
    }

    public static ItemStack buildBlackGlass(AnimationProperties props) {
        return buildMaterial(props, "blackGlass", "BLACK_STAINED_GLASS_PANE");
    }

    public static ItemStack buildYellowGlass(AnimationProperties props) {
        return buildMaterial(props, "yellowGlass", "YELLOW_STAINED_GLASS_PANE");
    }

    public static ItemStack buildWhiteGlass(AnimationProperties props) {
        return buildMaterial(props, "whiteGlass", "WHITE_STAINED_GLASS_PANE");
    }

    public static ItemStack buildGrayGlass(AnimationProperties props) {
        return buildMaterial(props, "grayGlass", "GRAY_STAINED_GLASS_PANE");
    }

    public static ItemStack buildPurpleGlass(AnimationProperties props) {
        return buildMaterial(props, "purpleGlass", "PURPLE_STAINED_GLASS_PANE");
    }

    // ==========================================
    // Reel Builder
    // ==========================================

    /**
     * Builds a reel where adjacent slots try to avoid showing the same reward.
     */
    public static List<BaseReward> buildDedupedReel(List<? extends BaseReward> available,
            int reelSize, int centerSlot, BaseReward winningReward) {
        // First pass: each slot is drawn so it differs only from the slot before it.
        List<BaseReward> slots = new ArrayList<>(reelSize);
        for (int i = 0; i < reelSize; i++) {
            slots.add(nextDistinctReward(available, i > 0 ? slots.get(i - 1) : null, null));
        }
        // centerSlot must lie in [0, reelSize), or List.set throws. The winner can match a
        // neighbour, so both neighbours are redrawn against the winner and the slot beyond them.
        // For example, with reelSize 5 and centerSlot 2, slot 1 avoids the winner and slot 0, and
        // slot 3 avoids the winner and slot 4.
        slots.set(centerSlot, winningReward);
        if (centerSlot - 1 >= 0) {
            slots.set(centerSlot - 1, nextDistinctReward(available, winningReward,
                centerSlot - 2 >= 0 ? slots.get(centerSlot - 2) : null));
        }
        if (centerSlot + 1 < reelSize) {
            slots.set(centerSlot + 1, nextDistinctReward(available, winningReward,
                centerSlot + 2 < reelSize ? slots.get(centerSlot + 2) : null));
        }
        return slots;
    }

    private static BaseReward nextDistinctReward(List<? extends BaseReward> available,
            BaseReward avoid1, BaseReward avoid2) {
        // With one reward or none there is nothing to choose between, so a single draw is
        // returned. What an empty list gives depends on MathUtil.random.
        if (available.size() <= 1) return MathUtil.random(available);
        BaseReward pick;
        int attempts = 0;
        do {
            pick = MathUtil.random(available);
            attempts++;
        } while (attempts < 20 && (pick == avoid1 || pick == avoid2));
        return pick;
    }

}
