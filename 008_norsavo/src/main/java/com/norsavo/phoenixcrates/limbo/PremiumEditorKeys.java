/*
 * Holds constant Key handles, each built with Key.of from a fixed name, for the crate editor
 * features. The private constructor keeps the class from being instantiated.
 */
package com.norsavo.phoenixcrates.limbo;

import com.norsavo.phoenixcrates.internal.Key;

/**
 * Keys for accessing members of com.norsavo.phoenixcrates.limbo.
 */
public final class PremiumEditorKeys {

    public static final Key ITEM_EDITOR = Key.of("CRATE_ITEM_EDITOR");
    public static final Key REROLLING = Key.of("CRATE_REROLLING");
    public static final Key EXCELLENT_ECONOMY_COST = Key.of("CRATE_EXCELLENT_ECONOMY_COST");
    public static final Key ADD_MULTIPLE_REWARDS = Key.of("CRATE_ADD_MULTIPLE_REWARDS");
    public static final Key RARITY_GROUP = Key.of("CRATE_RARITY_GROUP");

    private PremiumEditorKeys() {
    }
}
