package com.norsavo.phoenixcrates.lib.common.nms.interfaces.wrappers.enums;

/**
 * Boss bar styles; versions map a constant to the server's style by its name.
 */
public enum BarStyleWrapper {
    SOLID,
    SEGMENTED_6,
    SEGMENTED_10,
    SEGMENTED_12,
    SEGMENTED_20
}
