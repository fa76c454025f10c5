package com.norsavo.phoenixcrates.limbo;

/**
 * Defines the different editions of the plugin.
 */
public enum Edition {

    /**
     * Declaration order fixes each constant's ordinal(), so reordering changes ordinal values.
     */
    LITE,

    PREMIUM,

    PRO
}
