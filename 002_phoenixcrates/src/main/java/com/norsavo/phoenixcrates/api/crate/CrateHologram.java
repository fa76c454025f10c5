package com.norsavo.phoenixcrates.api.crate;

import org.jetbrains.annotations.ApiStatus;

/**
 * Experimental API; check isAvailable before using hologram features.
 */
@ApiStatus.Experimental
public interface CrateHologram {

    /**
     * Checks if the hologram plugin is enabled and the feature is available.
     *
     * @return true if the hologram is enabled, false otherwise.
     */
    boolean isAvailable();
}
