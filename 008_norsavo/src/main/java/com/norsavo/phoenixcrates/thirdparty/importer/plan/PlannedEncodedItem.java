/*
 * Wraps an encoded item string, always reports an amount of one, and builds the item by handing
 * the string to ItemDecoder. When the decoder yields no item, it notes the owner in the report and
 * returns null.
 */
package com.norsavo.phoenixcrates.thirdparty.importer.plan;

import com.norsavo.phoenixcrates.limbo.item.BaseItem;
import com.norsavo.phoenixcrates.thirdparty.importer.ItemDecoder;
import com.norsavo.phoenixcrates.thirdparty.importer.MigrationReport;

import lombok.Getter;

/**
 * An item stored as an encoded string, decoded through {@link ItemDecoder} when it is built.
 */
@Getter
public final class PlannedEncodedItem implements PlannedItem {

    private final String encoded;

    public PlannedEncodedItem(String encoded) {
        this.encoded = encoded;
    }

    @Override
    public int getAmount() {
        return 1;
    }

    @Override
    public String describe() {
        // Long strings are cut to their first 12 characters followed by "...". A 12-character
        // string is shown whole.
        return "encoded:" + (encoded.length() > 12 ? encoded.substring(0, 12) + "..." : encoded);
    }

    @Override
    public BaseItem toBaseItem(MigrationReport report, String owner) {
        ItemDecoder.Result result = ItemDecoder.fromEncoded(encoded);
        // The null return lets callers skip the item, while the report records which owner lost
        // it.
        if (result.getItem() == null) {
            report.note("item-needs-nightcore", "%owner%", owner);
            return null;
        }
        return BaseItem.from(result.getItem());
    }
}
