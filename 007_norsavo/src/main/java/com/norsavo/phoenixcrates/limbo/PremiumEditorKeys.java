/*
 * Holds Key constants made with Key.of from fixed strings, each prefixed "CRATE_", shared as
 * static finals so callers reuse the same instances.
 */
package com.norsavo.phoenixcrates.limbo;

import com.norsavo.phoenixcrates.internal.Key;

public final class PremiumEditorKeys {

    public static final Key ITEM_EDITOR = Key.of("CRATE_ITEM_EDITOR");
    public static final Key REROLLING = Key.of("CRATE_REROLLING");
    public static final Key EXCELLENT_ECONOMY_COST = Key.of("CRATE_EXCELLENT_ECONOMY_COST");
    public static final Key ADD_MULTIPLE_REWARDS = Key.of("CRATE_ADD_MULTIPLE_REWARDS");
    public static final Key RARITY_GROUP = Key.of("CRATE_RARITY_GROUP");
    public static final Key ADDONS_MARKETPLACE = Key.of("CRATE_ADDONS_MARKETPLACE");

    /**
     * The private constructor keeps the holder from being instantiated.
     */
    private PremiumEditorKeys() {
    }
}
