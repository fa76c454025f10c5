/*
 * Lists chest sizes of one to six rows of nine slots, each constant storing its row count, with a
 * lookup by row count.
 */
package com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.container;

import com.norsavo.phoenixcrates.lib.common.utils.utility.MathUtil;

public enum ContainerType {
    CONTAINER_9X1(1),
    CONTAINER_9X2(2),
    CONTAINER_9X3(3),
    CONTAINER_9X4(4),
    CONTAINER_9X5(5),
    CONTAINER_9X6(6);

    public int getSize() {
        // For example, CONTAINER_9X6 gives 6 * 9 = 54 slots.
        return rows * 9;
    }

    public static ContainerType fromRows(int rows) {
        // The name is built from the row count, so 3 gives CONTAINER_9X3. The clamped value must
        // be 1 to 6, or valueOf throws IllegalArgumentException.
        return ContainerType.valueOf("CONTAINER_9X" + MathUtil.clamp(rows, 1, 6));
    }

    public int getRows() {
        return rows;
    }

    private int rows;

    ContainerType(int rows) {
        this.rows = rows;
    }

}
