/*
 * Exercises rules directly on crates and rewards built by RuntimeFixture, without a script run.
 * The rules are handing out a chosen set of rewards, counting openings to a guaranteed reward
 * under each guarantee type, and deciding when the cooldown display runs. RuntimeFixture is
 * initialised once before any test builds a player, a reward or a crate.
 */
package com.norsavo.phoenixcrates;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norsavo.phoenixcrates.api.reward.BaseReward;
import com.norsavo.phoenixcrates.api.reward.GuaranteedRewardType;
import com.norsavo.phoenixcrates.api.session.OpeningContext;
import com.norsavo.phoenixcrates.internal.generator.RewardsMassSelectiveGenerator;
import com.norsavo.phoenixcrates.limbo.Edition;
import com.norsavo.phoenixcrates.managers.crates.Crate;
import com.norsavo.phoenixcrates.managers.crates.CrateCooldownDisplaySettings;
import com.norsavo.phoenixcrates.managers.crates.CrateType;
import com.norsavo.phoenixcrates.managers.crates.cooldown.CrateCooldownDisplay;
import com.norsavo.phoenixcrates.managers.crates.rewards.GuaranteedRewardCalculator;
import com.norsavo.phoenixcrates.managers.reward.CustomReward;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.server.StandInPlayer;

/**
 * Runtime rules the opening jobs rest on that only the API or Premium reach: mass selection, the
 * count down to a guaranteed reward, and when a crate shows its cooldown display.
 */
class CrateRulesTest {

    @BeforeAll
    static void setUp() throws Exception {
        RuntimeFixture.init();
    }

    @Test
    void massSelectionGivesEachSelectedRewardOnce() throws Exception {
        CustomReward a = RuntimeFixture.reward("a", 1), b = RuntimeFixture.reward("b", 1), c = RuntimeFixture.reward("c", 1);
        Crate crate = RuntimeFixture.crate(RuntimeFixture.type("mass", a, b, c));
        StandInPlayer player = RuntimeFixture.player("Mass");

        RewardsMassSelectiveGenerator generator = new RewardsMassSelectiveGenerator(crate,
                (OpeningContext.MassSelectiveOpeningContext) OpeningContext.massSelective(player, List.of(a, c)));
        // The picked rewards come back in the order of the selection, a then c, and a second call
        // on the same generator returns nothing.
        assertEquals(List.of("a", "c"), generator.generateRewards().stream().map(BaseReward::getIdentifier).collect(Collectors.toList()));
        assertTrue(generator.generateRewards().isEmpty(), "one opening hands the selection out once");

        // b gets a restricted permission that the player holds, so a selection containing b makes
        // the whole generation throw instead of just leaving b out.
        b.setRestrictedPermissions(List.of("crates.no.b"));
        player.setPermission("crates.no.b", true);
        RewardsMassSelectiveGenerator restricted = new RewardsMassSelectiveGenerator(crate,
                (OpeningContext.MassSelectiveOpeningContext) OpeningContext.massSelective(player, List.of(a, b)));
        assertThrows(IllegalArgumentException.class, restricted::generateRewards, "a restricted pick refuses the whole opening");
    }

    @Test
    void openingsLeftUntilTheGuaranteedReward() {
        CustomReward jackpot = RuntimeFixture.reward("jackpot", 0);
        jackpot.setGuaranteedWin(10);
        CustomReward bonus = RuntimeFixture.reward("bonus", 0);
        bonus.setGuaranteedWin(4);
        CrateType type = RuntimeFixture.type("countdown", RuntimeFixture.reward("filler", 1), jackpot, bonus);

        type.setGuaranteedRewardType(GuaranteedRewardType.SEQUENTIAL);
        // Under SEQUENTIAL the jackpot falls on opening 10, so after 3 openings 10 − 3 = 7 remain;
        // at 5 openings bonus's opening 4 has passed, which leaves jackpot as the closest.
        assertEquals(7, GuaranteedRewardCalculator.getRemainingOpenings(type, jackpot, 3));
        assertEquals("jackpot", GuaranteedRewardCalculator.getClosestReward(type, 5).getIdentifier(), "a passed guarantee no longer counts");
        type.setGuaranteedRewardType(GuaranteedRewardType.REPETITIVE);
        // Under REPETITIVE the jackpot repeats every 10 openings: after 23, 23 mod 10 = 3, so 7
        // remain; after 20 a full cycle of 10 lies ahead, not 0.
        assertEquals(7, GuaranteedRewardCalculator.getRemainingOpenings(type, jackpot, 23));
        assertEquals(10, GuaranteedRewardCalculator.getRemainingOpenings(type, jackpot, 20));
        // At 5 openings bonus (every 4) is 5 mod 4 = 1 into its cycle with 3 left, which is fewer
        // than jackpot's 5, so the minimum is 3.
        assertEquals(3, GuaranteedRewardCalculator.getMinRemaining(type, 5));
        type.setGuaranteedRewardType(GuaranteedRewardType.DISABLED);
        // With guarantees disabled, the NO_REMAINING marker comes back instead of a count.
        assertEquals(GuaranteedRewardCalculator.NO_REMAINING, GuaranteedRewardCalculator.getMinRemaining(type, 5));
    }

    @Test
    void cooldownDisplayNeedsPremiumACooldownAndAModelOrItem() {
        CrateCooldownDisplaySettings model = new CrateCooldownDisplaySettings();
        model.setModel("hourglass");
        CrateCooldownDisplaySettings item = new CrateCooldownDisplaySettings();
        item.setItemMaterial("CLOCK");

        // The cases show how the two flags work. A model setting passes only with the second flag
        // set; with both flags off it is refused, as for a block crate. With the first flag set,
        // only the item setting passes.
        assertTrue(CrateCooldownDisplay.shouldRun(Edition.PREMIUM, 60, false, true, model));
        assertFalse(CrateCooldownDisplay.shouldRun(Edition.LITE, 60, false, true, model), "Lite has none");
        assertFalse(CrateCooldownDisplay.shouldRun(Edition.PREMIUM, 0, false, true, model), "no cooldown");
        assertFalse(CrateCooldownDisplay.shouldRun(Edition.PREMIUM, 60, false, false, model), "a block crate has no animated model");
        assertTrue(CrateCooldownDisplay.shouldRun(Edition.PREMIUM, 60, true, false, item), "a vanilla model crate shows an item");
        assertFalse(CrateCooldownDisplay.shouldRun(Edition.PREMIUM, 60, true, false, model));
        // Allowing zero models turns the display off even in the Premium case with a model that
        // passed above.
        model.setMaxModels(0);
        assertFalse(CrateCooldownDisplay.shouldRun(Edition.PREMIUM, 60, false, true, model));
    }
}
