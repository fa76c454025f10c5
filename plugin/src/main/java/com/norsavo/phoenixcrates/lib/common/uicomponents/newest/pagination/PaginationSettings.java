package com.norsavo.phoenixcrates.lib.common.uicomponents.newest.pagination;

import com.norsavo.phoenixcrates.lib.common.utils.configuration.objects.SlotCompound;

import lombok.Getter;

/**
 * Slots that hold paginated entries, with how a partly filled row (or column) is aligned and in
 * which direction entries run.
 */
@Getter
public class PaginationSettings {

    private final SlotCompound compound;
    private final ItemsAlign align;
    private final ItemsDirection direction;

    public PaginationSettings(SlotCompound compound, ItemsAlign align, ItemsDirection direction) {
        this.compound = compound;
        this.align = align;
        this.direction = direction;
    }

    public PaginationSettings(SlotCompound compound, ItemsAlign align) {
        this(compound, align, ItemsDirection.HORIZONTAL);
    }

    public enum ItemsAlign {
        LEFT, CENTER, RIGHT
    }

    /**
     * HORIZONTAL fills row by row, VERTICAL column by column.
     */
    public enum ItemsDirection {
        HORIZONTAL, VERTICAL
    }
}
