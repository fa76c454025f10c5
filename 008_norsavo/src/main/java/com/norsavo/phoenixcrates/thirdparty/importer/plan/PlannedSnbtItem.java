/*
 * Keeps an item as an SNBT string plus its data version and builds a BaseItem from it only on
 * conversion, noting problems in a MigrationReport. getAmount and describe re-parse the string on
 * every call, falling back to 1 or "?" when parsing gives null.
 */
package com.norsavo.phoenixcrates.thirdparty.importer.plan;

import com.norsavo.phoenixcrates.limbo.item.BaseItem;
import com.norsavo.phoenixcrates.thirdparty.importer.ItemDecoder;
import com.norsavo.phoenixcrates.thirdparty.importer.MigrationReport;
import com.norsavo.phoenixcrates.thirdparty.importer.SnbtItem;

import lombok.Getter;

/**
 * A stack kept as an SNBT snapshot together with its data version, decoded
 * into an item only when it is converted.
 */
@Getter
public final class PlannedSnbtItem implements PlannedItem {

    private final String snbt;
    private final int dataVersion;

    public PlannedSnbtItem(String snbt, int dataVersion) {
        this.snbt = snbt;
        this.dataVersion = dataVersion;
    }

    @Override
    public int getAmount() {
        SnbtItem parsed = SnbtItem.parse(snbt);
        // A snapshot that cannot be parsed counts as one item rather than zero.
        return parsed == null ? 1 : parsed.getCount();
    }

    @Override
    public String describe() {
        SnbtItem parsed = SnbtItem.parse(snbt);
        return parsed == null ? "?" : parsed.getId() + " x" + parsed.getCount();
    }

    @Override
    public BaseItem toBaseItem(MigrationReport report, String owner) {
        ItemDecoder.Result result = ItemDecoder.fromSnbt(snbt, dataVersion);

        // With no decoded item, the owner gets an unreadable note and null is returned, so callers
        // must handle null.
        if (result.getItem() == null) {
            report.note("item-unreadable", "%owner%", owner, "%item%", describe());
            return null;
        }
        // An inexact decode still yields an item, but the report records that it was simplified.
        if (!result.isExact()) {
            report.note("item-simplified", "%owner%", owner, "%item%", describe());
        }
        return BaseItem.from(result.getItem());
    }
}
