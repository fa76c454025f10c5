package com.norsavo.phoenixcrates.lib.common.utils.inventory;

import java.util.Locale;

/**
 * The vanilla armor trim patterns; each names its registry key "minecraft:&lt;name&gt;".
 */
public enum ArmorTrimPattern {
    SENTRY,
    DUNE,
    COAST,
    WILD,
    WARD,
    EYE,
    VEX,
    TIDE,
    SNOUT,
    RIB,
    SPIRE,
    WAYFINDER,
    SHAPER,
    SILENCE,
    RAISER,
    HOST,
    FLOW,
    BOLT;

    /**
     * "minecraft:sentry" and so on.
     */
    public String getNamespace() {
        return "minecraft:" + name().toLowerCase(Locale.ROOT);
    }
}
