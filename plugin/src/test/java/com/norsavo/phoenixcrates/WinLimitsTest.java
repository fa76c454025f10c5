/*
 * Checks which rewards of a crate type RewardFacade.getWinnableRewards still returns as a player's
 * win count, the per-reward cooldown stamp, the global win count and restricted permissions
 * change. It also checks how PlayerData measures a crate's opening cooldown from the last recorded
 * opening. RuntimeFixture builds every reward, type, player and PlayerData. Each test then changes
 * that state in place and reads the winnable list again after each change, so the steps inside a
 * test must keep their order.
 */
package com.norsavo.phoenixcrates;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norsavo.phoenixcrates.api.reward.BaseReward;
import com.norsavo.phoenixcrates.facades.RewardFacade;
import com.norsavo.phoenixcrates.managers.crates.CrateType;
import com.norsavo.phoenixcrates.managers.players.PlayerData;
import com.norsavo.phoenixcrates.managers.reward.CustomReward;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.server.StandInPlayer;

/**
 * Which rewards a player can still win (player and global win limits, their cooldowns,
 * alternatives, restrictions), and the crate's opening cooldown.
 */
class WinLimitsTest {

    /**
     * Runs once for the class, before any test asks RuntimeFixture for a reward, type or player.
     */
    @BeforeAll
    static void setUp() throws Exception {
        RuntimeFixture.init();
    }

    /**
     * Maps the winnable rewards to their identifiers so assertions compare plain name lists; the
     * expected lists keep "free" first, in the order the rewards were passed to
     * RuntimeFixture.type.
     */
    private static List<String> winnable(CrateType type, StandInPlayer player) {
        return RewardFacade.getWinnableRewards(type, player).stream().map(BaseReward::getIdentifier).collect(Collectors.toList());
    }

    @Test
    void playerWinLimitRemovesTheRewardUntilItsCooldownPasses() {
        // Two wins allowed, then a 60 cooldown; the test treats a stamp 61 000 ms old as past it
        // and a stamp of now as still running, which fits seconds.
        CustomReward limited = RuntimeFixture.reward("limited", 1);
        limited.setWinLimits(2);
        limited.setWinLimitCooldown(60);
        CrateType type = RuntimeFixture.type("player_limits", RuntimeFixture.reward("free", 1), limited);
        StandInPlayer player = RuntimeFixture.player("Winner");
        PlayerData data = RuntimeFixture.data(player);

        // One recorded win with a stamp 61 s old: the count of 1 is below the limit of 2, so the
        // reward stays in the list.
        data.incrementRewardWinAmount("limited");
        data.setRewardCooldown("limited", System.currentTimeMillis() - 61_000L);
        assertEquals(List.of("free", "limited"), winnable(type, player), "one win of two");

        // The second win reaches the limit of 2, and a stamp of now is inside the 60 s window, so
        // the reward drops out.
        data.incrementRewardWinAmount("limited");
        data.setRewardCooldown("limited", System.currentTimeMillis());
        assertEquals(List.of("free"), winnable(type, player), "limit reached, cooldown running");

        // Only the stamp moves back past 60 s; no other call runs before the count is read as 0,
        // so the winnable query itself is expected to clear the win count once the cooldown is
        // over.
        data.setRewardCooldown("limited", System.currentTimeMillis() - 61_000L);
        assertEquals(List.of("free", "limited"), winnable(type, player), "cooldown over");
        assertEquals(0, data.getRewardWinAmount("limited"), "the count starts again");

        // With the count at 0 and the cooldown past, a limit of 0 still keeps the reward out.
        limited.setWinLimits(0);
        assertEquals(List.of("free"), winnable(type, player), "a limit of 0 never lets it win");
    }

    @Test
    void globalWinLimitAndAlternatives() {
        // At most three wins across all players, tracked per crate type.
        CustomReward rare = RuntimeFixture.reward("global_rare", 1);
        rare.setGlobalWinLimit(3);
        CrateType type = RuntimeFixture.type("global_limits", RuntimeFixture.reward("free", 1), rare);
        StandInPlayer player = RuntimeFixture.player("Global");

        // The global tracker is keyed by type identifier, then reward identifier; a count of 3
        // equals the limit of 3, so the reward is excluded for every player.
        Crates.getGlobalRewardStatsTracker().setWinAmount("global_limits", "global_rare", 3);
        assertEquals(List.of("free"), winnable(type, player));

        // Enabling the alternative puts an entry named with the "_alternative" suffix in place of
        // the blocked reward, still after "free".
        rare.getAlternative().setEnabled(true);
        assertEquals(List.of("free", "global_rare_alternative"), winnable(type, player),
                "a reward that cannot be won gives its alternative");

        // Dropping the global count to 2 lifts the global limit, so in the next check only the
        // restricted permission can block the reward.
        Crates.getGlobalRewardStatsTracker().setWinAmount("global_limits", "global_rare", 2);
        rare.setRestrictedPermissions(List.of("crates.no.rare"));
        player.setPermission("crates.no.rare", true);
        assertEquals(List.of("free", "global_rare_alternative"), winnable(type, player), "restricted players get the alternative");
        // Setting the permission to null clears it, and the original reward comes back.
        player.setPermission("crates.no.rare", null);
        assertTrue(winnable(type, player).contains("global_rare"));
    }

    @Test
    void crateCooldownRunsFromTheLastOpening() {
        CrateType type = RuntimeFixture.type("cooldown", RuntimeFixture.reward("free", 1));
        // A 60 s opening cooldown; all remaining times below are in milliseconds.
        type.setOpenCooldownSeconds(60);
        PlayerData data = RuntimeFixture.data(RuntimeFixture.player("Cooldown"));
        // One fixed instant keeps the expected values exact, rather than each call reading the
        // clock.
        long now = System.currentTimeMillis();

        // No opening recorded for this type yet, so nothing is left.
        assertEquals(0L, data.getCrateCooldownRemaining(type, now), "never opened");
        // Opened 20 s before now: 60 000 − 20 000 = 40 000 ms remain.
        data.addCrateCooldown("cooldown", now - 20_000L);
        assertEquals(40_000L, data.getCrateCooldownRemaining(type, now));
        // Rounds up to whole seconds: 39 500 ms shows as 40 rather than 39.
        assertEquals(40, PlayerData.cooldownSecondsLeft(39_500L), "any time left shows a whole second");
        // At exactly 40 s later the remaining time is 0, not negative.
        assertEquals(0L, data.getCrateCooldownRemaining(type, now + 40_000L));
        // Resetting removes the recorded opening, so the same instant again shows 0.
        data.resetCrateCooldown(type);
        assertEquals(0L, data.getCrateCooldownRemaining(type, now));
    }
}
