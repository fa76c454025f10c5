/*
 * Holds, as a final pair, the slot set that paged values fill and the alignment of those values
 * within it. ConfigurablePaginatedLayout passes it to PaginatedContainerFrame.
 */
package com.norsavo.phoenixcrates.lib.common.uicomponents.legacy;

import com.norsavo.phoenixcrates.lib.common.utils.configuration.objects.SlotCompound;

public class PaginationSettings {

    private final SlotCompound compound;
    private final ItemsAlign align;

    public SlotCompound getCompound() {
        return compound;
    }

    public ItemsAlign getAlign() {
        return align;
    }

    public PaginationSettings(SlotCompound compound, ItemsAlign align) {
        this.compound = compound;
        this.align = align;
    }

    public enum ItemsAlign {
        LEFT, CENTER, RIGHT
    }
}
