package com.norsavo.phoenixcrates.lib.common.nms.interfaces.wrappers.enums;

/**
 * Boss bar colours; versions map a constant to the server's colour by its name.
 */
public enum BarColorWrapper {
    PINK,
    BLUE,
    RED,
    GREEN,
    YELLOW,
    PURPLE,
    WHITE
}
