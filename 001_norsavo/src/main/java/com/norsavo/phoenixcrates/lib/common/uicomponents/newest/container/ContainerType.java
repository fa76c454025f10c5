/*
 * Lists single-chest sizes by row count; the size is rows times 9, so three rows give 27 slots.
 */
package com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container;

import com.norsavo.phoenixcrates.lib.common.utils.utility.MathUtil;

import lombok.Getter;

@Getter
public enum ContainerType {
    CONTAINER_9X1(1),
    CONTAINER_9X2(2),
    CONTAINER_9X3(3),
    CONTAINER_9X4(4),
    CONTAINER_9X5(5),
    CONTAINER_9X6(6);

    private int rows;

    ContainerType(final int rows) {
        this.rows = rows;
    }

    public int getSize() {
        return rows * 9;
    }

    public static ContainerType fromRows(final int rows) {
        // The row count passes through MathUtil.clamp with bounds 1 and 6 and is appended to
        // "CONTAINER_9X", so a result of 3 gives CONTAINER_9X3.
        return ContainerType.valueOf("CONTAINER_9X" + MathUtil.clamp(rows, 1, 6));
    }
}
