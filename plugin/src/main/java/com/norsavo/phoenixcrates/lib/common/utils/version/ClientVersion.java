package com.norsavo.phoenixcrates.lib.common.utils.version;

/**
 * The game release a client speaks, one per minor version (see ServerVersion.toClientVersion).
 * Constants are declared oldest to newest.
 */
public enum ClientVersion {
    v1_8,
    v1_9,
    v1_10,
    v1_11,
    v1_12,
    v1_13,
    v1_14,
    v1_15,
    v1_16,
    v1_17,
    v1_18,
    v1_19,
    v1_20,
    v1_21,
    v26_1
}
