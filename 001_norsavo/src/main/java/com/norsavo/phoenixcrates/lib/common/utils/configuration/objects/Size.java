/*
 * Holds a width and a height as configuration fields; SlotCompound.getSize fills width with
 * columns and height with rows.
 */
package com.norsavo.phoenixcrates.lib.common.utils.configuration.objects;

import com.norsavo.phoenixcrates.lib.common.utils.configuration.annotations.ConfigField;

public class Size {
    @ConfigField
    public int width;
    @ConfigField
    public int height;

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
