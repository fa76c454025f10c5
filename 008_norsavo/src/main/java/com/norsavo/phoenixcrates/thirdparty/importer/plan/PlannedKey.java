package com.norsavo.phoenixcrates.thirdparty.importer.plan;

import lombok.Getter;
import lombok.Setter;

/**
 * A key type reduced to what the importer needs to recreate it.
 */
@Getter
@Setter
public final class PlannedKey {

    /**
     * Fixed at construction; MigrationPlan.getKey matches it ignoring case.
     */
    private final String sourceId;
    private String name;
    private boolean virtual;
    private PlannedItem item;

    public PlannedKey(String sourceId) {
        this.sourceId = sourceId;
    }
}
