package com.norsavo.phoenixcrates;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norsavo.phoenixcrates.managers.crates.cost.CostEngineType;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.server.StandInPlayer;

/**
 * The opening cost checks: enough to pay, paying, and giving back.
 */
class CostEngineTest {

    @BeforeAll
    static void setUp() throws Exception {
        RuntimeFixture.init();
    }

    @Test
    void levelCostIsCheckedAndPaidInWholeLevels() {
        StandInPlayer player = RuntimeFixture.player("Levels");
        player.setLevel(5);

        assertTrue(CostEngineType.LEVEL.hasEnough(player, 5));
        // A level-5 player passes at 5.9 but fails at 6, so only the whole levels of the amount
        // are compared.
        assertTrue(CostEngineType.LEVEL.hasEnough(player, 5.9), "fractions of a level are not charged");
        assertFalse(CostEngineType.LEVEL.hasEnough(player, 6));

        CostEngineType.LEVEL.withdraw(player, 3);
        assertEquals(2, player.getLevel());
        // Withdrawing 10 from level 2 stops at 0 instead of going negative, and the deposit of 4
        // that follows then gives exactly 4.
        CostEngineType.LEVEL.withdraw(player, 10);
        assertEquals(0, player.getLevel(), "never below zero");
        assertTrue(CostEngineType.LEVEL.deposit(player, 4, null));
        assertEquals(4, player.getLevel());
    }

    @Test
    void noCostIsAlwaysPaid() {
        StandInPlayer player = RuntimeFixture.player("Free");
        // The level is still 0 after asking for a million, so NONE accepts any amount and takes
        // nothing.
        assertTrue(CostEngineType.NONE.hasEnough(player, 1_000_000));
        CostEngineType.NONE.withdraw(player, 1_000_000);
        assertEquals(0, player.getLevel());
    }
}
