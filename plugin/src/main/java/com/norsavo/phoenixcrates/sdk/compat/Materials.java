package com.norsavo.phoenixcrates.sdk.compat;

import java.util.Optional;

import org.bukkit.Material;

/**
 * Materials by name, for materials some server versions do not have.
 */
public final class Materials {

    private Materials() {
    }

    /**
     * The material with that name ("resin_brick", "minecraft:resin_brick"), if this server has it.
     */
    public static Optional<Material> match(String name) {
        String constant = Names.constant(name);
        return constant == null ? Optional.empty() : Optional.ofNullable(Material.getMaterial(constant));
    }

    /**
     * The material with that name, or null when this server has none.
     */
    public static Material of(String name) {
        return match(name).orElse(null);
    }

    /**
     * The material with that name, or the fallback when this server has none.
     */
    public static Material orElse(String name, Material fallback) {
        return match(name).orElse(fallback);
    }
}
