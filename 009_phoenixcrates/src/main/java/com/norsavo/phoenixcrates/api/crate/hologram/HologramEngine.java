package com.norsavo.phoenixcrates.api.crate.hologram;

/**
 * Identifies which hologram engine a {@link HologramProperties} belongs
 * to.
 */
public enum HologramEngine {
    /**
     * BUILTIN and PHOENIX_HOLOGRAMS are the only engines a properties object can name.
     */
    BUILTIN,
    PHOENIX_HOLOGRAMS
}
