package com.norsavo.phoenixcrates.thirdparty.importer.plan;

import com.norsavo.phoenixcrates.limbo.item.BaseItem;
import com.norsavo.phoenixcrates.thirdparty.importer.MigrationReport;

/**
 * An item record reduced to what the importer needs to build a Limbo item.
 */
public interface PlannedItem {

    /** The stack size. */
    int getAmount();

    /** A short human-readable description. */
    String describe();

    /** Builds the Limbo item for this record, or {@code null} after noting why it could not. */
    BaseItem toBaseItem(MigrationReport report, String owner);
}
