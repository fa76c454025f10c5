/*
 * Drives RewardsRandomGenerator directly with crates from RuntimeFixture and checks the weighted
 * draw, weightSlots and guaranteed rewards. Each roll is a single-key random opening. The
 * guaranteed tests set the player's opened-crates count before each roll, because that stored
 * count decides whether a milestone fires. They give the jackpot a weight of 0, so it can only
 * come out as a guarantee.
 */
package com.norsavo.phoenixcrates;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norsavo.phoenixcrates.api.reward.BaseReward;
import com.norsavo.phoenixcrates.api.reward.GuaranteedRewardType;
import com.norsavo.phoenixcrates.api.session.OpeningContext;
import com.norsavo.phoenixcrates.internal.generator.RewardsRandomGenerator;
import com.norsavo.phoenixcrates.managers.crates.Crate;
import com.norsavo.phoenixcrates.managers.crates.CrateType;
import com.norsavo.phoenixcrates.managers.reward.CustomReward;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.entity.Player;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The weighted random roll and the guaranteed (milestone) rewards that take its place on given
 * opening numbers.
 */
class RewardRollTest {

    @BeforeAll
    static void setUp() throws Exception {
        RuntimeFixture.init();
    }

    /**
     * Each call builds a new context and generator and keeps only the first generated reward, so
     * repeated calls are separate draws.
     */
    private static BaseReward roll(Crate crate, Player player) {
        OpeningContext context = OpeningContext.random(player, false, 1);
        // as Crate.openCrate leaves it for a crate that takes no key
        context.setKeysAmount(new HashMap<>());
        RewardsRandomGenerator generator = new RewardsRandomGenerator(crate, (OpeningContext.RandomOpeningContext) context);
        return generator.generateRewards().get(0);
    }

    @Test
    void rollsFollowTheWeights() throws Exception {
        CrateType type = RuntimeFixture.type("weights", RuntimeFixture.reward("common", 3),
                RuntimeFixture.reward("rare", 1), RuntimeFixture.reward("never", 0));
        Crate crate = RuntimeFixture.crate(type);
        Player player = RuntimeFixture.player("Roller");

        Map<String, Integer> wins = new HashMap<>();
        // With weights 3:1:0, about 3000 of the 4000 rolls should be common and 1000 rare. The
        // 0.04 tolerance allows 160 rolls either way.
        int rolls = 4000;
        for (int i = 0; i < rolls; i++)
            wins.merge(roll(crate, player).getIdentifier(), 1, Integer::sum);

        assertFalse(wins.containsKey("never"), "a reward without weight is never rolled");
        assertEquals(0.25, wins.getOrDefault("rare", 0) / (double) rolls, 0.04);
        assertEquals(0.75, wins.getOrDefault("common", 0) / (double) rolls, 0.04);
    }

    @Test
    void fractionalWeightsKeepTheirProportion() {
        // Weights are scaled by 100, so 0.5 gives 50 slots and 1.5 gives 150, keeping the 1:3
        // proportion.
        assertEquals(50, RewardsRandomGenerator.weightSlots(0.5));
        assertEquals(150, RewardsRandomGenerator.weightSlots(1.5));
        // a tiny positive weight still has a chance, a non-positive one has none
        assertEquals(1, RewardsRandomGenerator.weightSlots(0.004));
        assertEquals(0, RewardsRandomGenerator.weightSlots(-2));
        assertEquals(0, RewardsRandomGenerator.weightSlots(Double.NaN));
    }

    @Test
    void guaranteedRewardWinsOnItsOpenings() throws Exception {
        CustomReward jackpot = RuntimeFixture.reward("jackpot", 0);
        jackpot.setGuaranteedWin(5);
        CrateType type = RuntimeFixture.type("milestones", RuntimeFixture.reward("filler", 1), jackpot);
        Crate crate = RuntimeFixture.crate(type);
        Player player = RuntimeFixture.player("Milestone");

        // the stored count already includes the opening being rolled
        type.setGuaranteedRewardType(GuaranteedRewardType.SEQUENTIAL);
        // The jackpot is guaranteed on opening 5. Under SEQUENTIAL it fires at a count of 5 but
        // not at 10.
        RuntimeFixture.data(player).setOpenedCratesAmount("milestones", 5);
        assertEquals("jackpot", roll(crate, player).getIdentifier());
        RuntimeFixture.data(player).setOpenedCratesAmount("milestones", 10);
        assertEquals("filler", roll(crate, player).getIdentifier(), "sequential fires once");

        type.setGuaranteedRewardType(GuaranteedRewardType.REPETITIVE);
        // Under REPETITIVE, 10 is a multiple of 5 and fires again, while 11 is not.
        assertEquals("jackpot", roll(crate, player).getIdentifier(), "repetitive fires on every multiple");
        RuntimeFixture.data(player).setOpenedCratesAmount("milestones", 11);
        assertEquals("filler", roll(crate, player).getIdentifier());

        type.setGuaranteedRewardType(GuaranteedRewardType.DISABLED);
        RuntimeFixture.data(player).setOpenedCratesAmount("milestones", 10);
        // With guarantees DISABLED, the zero-weight jackpot cannot win even at a count of 10.
        assertEquals("filler", roll(crate, player).getIdentifier());
    }

    @Test
    void guaranteedRewardRespectsTheWinLimit() throws Exception {
        CustomReward jackpot = RuntimeFixture.reward("limited_jackpot", 0);
        jackpot.setGuaranteedWin(2);
        jackpot.setWinLimits(1);
        CrateType type = RuntimeFixture.type("limited_milestones", RuntimeFixture.reward("filler", 1), jackpot);
        type.setGuaranteedRewardType(GuaranteedRewardType.REPETITIVE);
        Crate crate = RuntimeFixture.crate(type);
        Player player = RuntimeFixture.player("Limited");

        RuntimeFixture.data(player).setOpenedCratesAmount("limited_milestones", 2);
        // The guarantee falls every 2 openings with a win limit of 1. Opening 2 gives the jackpot.
        // After one recorded win, opening 4 (also a multiple of 2) falls back to filler.
        assertEquals("limited_jackpot", roll(crate, player).getIdentifier());
        RuntimeFixture.data(player).incrementRewardWinAmount("limited_jackpot");
        RuntimeFixture.data(player).setOpenedCratesAmount("limited_milestones", 4);
        assertTrue(roll(crate, player).getIdentifier().equals("filler"), "a reward at its win limit is not guaranteed");
    }
}
