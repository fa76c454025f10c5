/*
 * Builds crate types with two rewards through RuntimeFixture and checks how CrateOpeningSession
 * works out and spends rerolls. The count combines three sources: the type's rerolling settings,
 * the player's reroll permissions and the bought rerolls stored per crate in PlayerData.
 */
package com.norsavo.phoenixcrates;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.norsavo.phoenixcrates.api.session.OpeningContext;
import com.norsavo.phoenixcrates.managers.crates.Crate;
import com.norsavo.phoenixcrates.managers.crates.CrateType;
import com.norsavo.phoenixcrates.managers.crates.session.CrateOpeningSession;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.server.StandInPlayer;

/**
 * How many rerolls an opening gets (free rolls, the best permission group, bought rerolls, per
 * key) and that bought rerolls are spent last.
 */
class RerollTest {

    @BeforeAll
    static void setUp() throws Exception {
        RuntimeFixture.init();
    }

    @Test
    void rerollsAddFreeBestGroupAndBoughtPerKey() throws Exception {
        CrateType type = RuntimeFixture.type("rerolls", RuntimeFixture.reward("a", 1), RuntimeFixture.reward("b", 1));
        type.getRerolling().setEnabled(true);
        type.getRerolling().setFreeRolls(1);
        Crate crate = RuntimeFixture.crate(type);
        StandInPlayer player = RuntimeFixture.player("Reroller");
        // default groups: common 3, rare 5, legendary 10; only the best permitted one counts
        player.setPermission("phoenixcrates.reroll.common", true);
        player.setPermission("phoenixcrates.reroll.rare", true);
        RuntimeFixture.data(player).setCrateRerolls("rerolls", 2);

        // Worked count: 1 free roll, plus 5 from rare (common's 3 is ignored because only the best
        // group counts), plus 2 bought, gives 8 per key. With 2 keys the session has 16.
        CrateOpeningSession session = new CrateOpeningSession(crate, OpeningContext.random(player, false, 2));
        assertEquals((1 + 5 + 2) * 2, session.getRerollsLeft());

        type.getRerolling().setEnabled(false);
        // Once rerolling is disabled the count is 0, even though the free roll, the permissions
        // and the bought rerolls are all still there.
        assertEquals(0, new CrateOpeningSession(crate, OpeningContext.random(player, false, 1)).getRerollsLeft());
    }

    @Test
    void boughtRerollsAreSpentLast() throws Exception {
        CrateType type = RuntimeFixture.type("bought_rerolls", RuntimeFixture.reward("a", 1), RuntimeFixture.reward("b", 1));
        type.getRerolling().setEnabled(true);
        type.getRerolling().setFreeRolls(1);
        Crate crate = RuntimeFixture.crate(type);
        StandInPlayer player = RuntimeFixture.player("Buyer");
        RuntimeFixture.data(player).setCrateRerolls("bought_rerolls", 2);

        OpeningContext context = OpeningContext.random(player, false, 1);
        // The key map is set empty, as for a crate that takes no key, before the session is built
        // from this context.
        context.setKeysAmount(new java.util.HashMap<>());
        CrateOpeningSession session = new CrateOpeningSession(crate, context);
        // reroll(0, ...) works on the reward at index 0, so a given reward has to be in place
        // first.
        session.getRewardsGiven().add(RuntimeFixture.reward("a", 1));
        session.reroll(0, null);
        // This opening has 1 free + 2 bought = 3 rerolls. The first spends the free one, so the
        // stored 2 stays; the next two bring it to 0, and a fourth throws.
        assertEquals(2, RuntimeFixture.data(player).getCrateRerolls("bought_rerolls"), "the free roll goes first");
        session.reroll(0, null);
        session.reroll(0, null);
        assertEquals(0, RuntimeFixture.data(player).getCrateRerolls("bought_rerolls"));
        assertThrows(IllegalStateException.class, () -> session.reroll(0, null), "nothing left");
    }
}
