package com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.layout.component.data;

/**
 * The size of a grid list: columns across and rows down, both counted in slots.
 */
public class GridData {

    private final int cols;
    private final int rows;

    public GridData(int cols, int rows) {
        this.cols = cols;
        this.rows = rows;
    }

    public int getCols() {
        return cols;
    }

    public int getRows() {
        return rows;
    }
}
