package com.norsavo.phoenixcrates.lib.common.uicomponents.newest.configuration;

import com.norsavo.phoenixcrates.lib.common.utils.configuration.annotations.ConfigField;
import com.norsavo.phoenixcrates.lib.common.utils.inventory.ArmorTrimMaterial;
import com.norsavo.phoenixcrates.lib.common.utils.inventory.ArmorTrimPattern;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * Optional looks a configured menu item may have on newer servers. Every field left unset (null
 * or empty) leaves the item as its material makes it.
 */
@Getter
@Setter
public abstract class ItemStyleConfiguration {
    @ConfigField protected Boolean hideTooltip = null;
    /** A namespaced key, e.g. "minecraft:diamond". */
    @ConfigField protected String tooltipStyle = null;
    @ConfigField protected Boolean enchantmentGlintOverride = null;
    @ConfigField protected ArmorTrimMaterial trimMaterial = null;
    @ConfigField protected ArmorTrimPattern trimPattern = null;
    /** Banner pattern lines, as ItemStackUtil.parseBannerPatterns reads them. */
    @ConfigField protected List<String> bannerMeta = new ArrayList<>();
    /** Potion effect lines, as ItemStackUtil.parsePotionEffects reads them. */
    @ConfigField protected List<String> potionEffects = new ArrayList<>();
    /** Leather or potion colour: "#RRGGBB" or "R,G,B". */
    @ConfigField protected String rgb = null;

    /**
     * Copies these options into a clone, so clone() keeps them.
     */
    protected <C extends ItemStyleConfiguration> C copyStyleTo(C copy) {
        copy.hideTooltip = hideTooltip;
        copy.tooltipStyle = tooltipStyle;
        copy.enchantmentGlintOverride = enchantmentGlintOverride;
        copy.trimMaterial = trimMaterial;
        copy.trimPattern = trimPattern;
        copy.bannerMeta = new ArrayList<>(bannerMeta);
        copy.potionEffects = new ArrayList<>(potionEffects);
        copy.rgb = rgb;
        return copy;
    }
}
