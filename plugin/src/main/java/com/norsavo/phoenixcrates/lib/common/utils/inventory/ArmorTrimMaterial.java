package com.norsavo.phoenixcrates.lib.common.utils.inventory;

import java.util.Locale;

/**
 * The vanilla armor trim materials; each names its registry key "minecraft:&lt;name&gt;".
 */
public enum ArmorTrimMaterial {
    QUARTZ,
    IRON,
    NETHERITE,
    REDSTONE,
    COPPER,
    GOLD,
    EMERALD,
    DIAMOND,
    LAPIS,
    AMETHYST,
    RESIN;

    /**
     * "minecraft:quartz" and so on.
     */
    public String getNamespace() {
        return "minecraft:" + name().toLowerCase(Locale.ROOT);
    }
}
