/*
 * Maps each official add-on to a product id, the fully qualified name of its main class and a paid
 * flag, so other code can recognise an add-on from either identifier. The two static lookups scan
 * the constants in declaration order and return the first match, or null when none matches.
 */
package com.norsavo.phoenixcrates.internal;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public enum OfficialAddon {
    CRATE_CLAIM("crate-claim-addon", "com.norsavo.phoenixcrates.addons.claim.CrateClaimAddon", true),
    MASS_OPENING("mass-opening", "com.norsavo.phoenixcrates.addons.massopening.CrateMassOpeningAddon", true),
    LOOTBOXES("lootboxes", "com.norsavo.phoenixcrates.addons.lootbox.CrateLootboxAddon", true),
    RARITIES("rarities-addon", "com.norsavo.phoenixcrates.addons.rarity.CrateRarityAddon", true),
    LAST_WINNER("last-winner-addon", "com.norsavo.phoenixcrates.addons.lastwinner.LastWinnerAddon", true),
    DELUXE_ANIMATIONS("deluxe-animations", "com.norsavo.phoenixcrates.addons.deluxeanimations.DeluxeAnimationsAddon", true),
    CHRISTMAS_ANIMATIONS("christmas-crate-animations-v1", "com.norsavo.phoenixcrates.addons.christmas.v1.PhoenixChristmasAddon", true),
    HALLOWEEN_ANIMATIONS("halloween-crate-animations", "com.norsavo.phoenixcrates.addons.halloween.v1.PhoenixHalloweenAddon", true),

    /**
     * The constants from here on carry false for the paid flag; all those above carry true.
     */
    IP_LIMIT("iplimit", "com.norsavo.phoenixcrates.addons.iplimit.IpLimitAddon", false),
    LEADERBOARD("leaderboard", "com.norsavo.phoenixcrates.addons.leaderboard.LeaderboardAddon", false),
    REWARD_ON_LOOP("reward-on-loop", "com.norsavo.phoenixcrates.addons.rewardonloop.RewardOnLoopAddon", false),
    ;


    private final String productId, mainClass;
    private final boolean paid;

    /**
     * Compares ignoring case, so "IPLIMIT" and "iplimit" both resolve to IP_LIMIT; a null or
     * unknown id yields null.
     */
    public static OfficialAddon byProductId(String productId) {
        for (OfficialAddon addon : values())
            if (addon.productId.equalsIgnoreCase(productId))
                return addon;
        return null;
    }

    /**
     * Unlike the product-id lookup, this comparison is exact and case-sensitive, because class
     * names are.
     */
    public static OfficialAddon byMainClass(String mainClass) {
        for (OfficialAddon addon : values())
            if (addon.mainClass.equals(mainClass))
                return addon;
        return null;
    }
}
