package com.norsavo.phoenixcrates.lib.common.nms.interfaces.particles;

/**
 * What a particle can take or needs besides its position.
 */
public enum PropertyType {
    /**
     * Takes a colour (RegularColor).
     */
    COLORABLE,
    /**
     * A dust particle: takes a colour and a size.
     */
    DUST,
    /**
     * Needs a block (BlockTexture).
     */
    REQUIRES_BLOCK,
    /**
     * Needs an item.
     */
    REQUIRES_ITEM
}
