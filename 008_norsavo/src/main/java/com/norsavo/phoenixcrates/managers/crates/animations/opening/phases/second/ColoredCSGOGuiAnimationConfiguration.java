/*
 * Declares a CSGO GUI animation configuration with a fixed identity: the constructor passes its
 * type constant, name, description and banner icon to the parent, getBaseType returns that
 * constant, and clone returns a new default instance.
 */
package com.norsavo.phoenixcrates.managers.crates.animations.opening.phases.second;

import org.bukkit.Material;

public class ColoredCSGOGuiAnimationConfiguration extends CSGOGuiAnimationConfiguration {

    public static final String TYPE = "COLORED_CSGO_GUI";

    public ColoredCSGOGuiAnimationConfiguration() {
        super(TYPE, "Colored CSGO (GUI)", "Rarity-colored roulette", Material.MAGENTA_BANNER);
    }

    @Override
    public String getBaseType() {
        return TYPE;
    }

    @Override
    public ColoredCSGOGuiAnimationConfiguration clone() {
        return new ColoredCSGOGuiAnimationConfiguration();
    }
}
