/*
 * Merges one migrated player into existing PlayerData. Source key, crate and reward ids are
 * translated through MigrationMapping and checked against the plan. Each record type has its own
 * loop, and each adds to the stored amounts. Anything without a target, or that cannot be
 * represented, is counted in the MigrationReport under one of the public counter names instead.
 * noteDropped then turns the non-zero counters into notes. Passing one now value keeps every
 * cooldown check for a player consistent.
 */
package com.norsavo.phoenixcrates.thirdparty.importer;

import com.norsavo.phoenixcrates.managers.players.PlayerData;
import com.norsavo.phoenixcrates.thirdparty.importer.plan.MigrationPlan;
import com.norsavo.phoenixcrates.thirdparty.importer.plan.PlannedCrate;
import com.norsavo.phoenixcrates.thirdparty.importer.plan.PlannedKey;
import com.norsavo.phoenixcrates.thirdparty.importer.plan.PlannedPlayer;
import com.norsavo.phoenixcrates.thirdparty.importer.plan.PlannedReward;
import com.norsavo.phoenixcrates.thirdparty.importer.plan.PlannedRewardProgress;

import java.util.Map;

/**
 * Applies one planned player onto the stored player data.
 *
 * <p>Additive: openings and keys are granted on top of the existing values rather than set.
 * Anything that cannot be carried over is counted in the report.</p>
 */
public final class PlayerDataMerge {

    /**
     * Counter names written by apply through report.count and read back by noteDropped through
     * report.get.
     */
    public static final String PENDING_KEYS = "dropped-pending-keys";
    public static final String PENDING_AS_VIRTUAL = "pending-keys-virtual";
    public static final String PHYSICAL_KEYS = "dropped-physical-keys";
    public static final String UNMAPPED_KEYS = "dropped-unmapped-keys";
    public static final String MILESTONES = "dropped-milestones";
    public static final String PERMANENT_COOLDOWNS = "dropped-permanent-cooldowns";
    public static final String UNMAPPED_CRATE_DATA = "dropped-unmapped-crate-data";

    private PlayerDataMerge() {
    }

    public static void apply(PlayerData data, PlannedPlayer player, MigrationPlan plan,
            MigrationMapping mapping, long now, MigrationReport report) {
        for (Map.Entry<String, Integer> entry : player.getVirtualKeys().entrySet()) {
            String target = mapping.keyId(entry.getKey());
            PlannedKey key = plan.getKey(entry.getKey());
            // A key needs both a mapped id and a planned key. Otherwise its whole amount is
            // counted as unmapped.
            if (target == null || key == null) {
                report.count(UNMAPPED_KEYS, entry.getValue());
                continue;
            }
            if (!key.isVirtual()) {
                report.count(PHYSICAL_KEYS, entry.getValue());
                continue;
            }
            // The sum is done in long and capped at Integer.MAX_VALUE. Example: 2,147,483,000
            // stored plus 1,000 gives 2,147,484,000, which is stored as 2,147,483,647, while the
            // report still counts 1,000.
            long total = (long) data.getVirtualKeys(target) + entry.getValue();
            data.setVirtualKeys(target, (int) Math.min(Integer.MAX_VALUE, total));
            report.count("virtual-keys", entry.getValue());
        }
        for (Map.Entry<String, Integer> entry : player.getPendingKeys().entrySet()) {
            String target = mapping.keyId(entry.getKey());
            PlannedKey key = plan.getKey(entry.getKey());
            // Pending keys are granted as virtual keys only when the target key is virtual.
            // Granted ones are counted under both virtual-keys and PENDING_AS_VIRTUAL.
            if (target == null || key == null || !key.isVirtual()) {
                report.count(PENDING_KEYS, entry.getValue());
                continue;
            }
            long total = (long) data.getVirtualKeys(target) + entry.getValue();
            data.setVirtualKeys(target, (int) Math.min(Integer.MAX_VALUE, total));
            report.count("virtual-keys", entry.getValue());
            report.count(PENDING_AS_VIRTUAL, entry.getValue());
        }
        // Milestones are never transferred. The sum of their values is counted.
        for (int value : player.getMilestones().values()) {
            report.count(MILESTONES, value);
        }
        for (Map.Entry<String, Integer> entry : player.getOpenings().entrySet()) {
            String target = mapping.crateId(entry.getKey());
            if (target == null) {
                // An unmapped crate counts once per entry, whatever its opening total.
                report.count(UNMAPPED_CRATE_DATA, 1);
                continue;
            }
            data.incrementOpenedCratesAmount(target, entry.getValue());
            report.count("openings", entry.getValue());
        }
        for (Map.Entry<String, Long> entry : player.getCrateCooldownUntil().entrySet()) {
            String target = mapping.crateId(entry.getKey());
            PlannedCrate crate = plan.getCrate(entry.getKey());
            // The planned crate is required because its cooldown length is needed below.
            if (target == null || crate == null) {
                report.count(UNMAPPED_CRATE_DATA, 1);
                continue;
            }
            long until = entry.getValue();
            // A negative end time is treated as permanent and dropped.
            if (until < 0) {
                report.count(PERMANENT_COOLDOWNS, 1);
                continue;
            }
            // Example: with a 3,600 s cooldown and until = now + 600,000, the stored last opening
            // is 50 minutes ago, so 10 minutes remain. Lapsed cooldowns and zero-cooldown crates
            // are skipped without counting.
            long cooldownMillis = crate.getOpenCooldownSeconds() * 1000L;
            /* The stored value is the last opening, i.e. the migrated end minus one cooldown;
             * only cooldowns still running are carried over. */
            if (until > now && cooldownMillis > 0) {
                data.addCrateCooldown(target, until - cooldownMillis);
                report.count("cooldowns", 1);
            }
        }
        for (PlannedRewardProgress progress : player.getRewardProgress()) {
            String target = mapping.rewardId(progress.getCrateId(), progress.getRewardId());
            PlannedCrate crate = plan.getCrate(progress.getCrateId());
            PlannedReward reward = crate == null ? null : crate.getReward(progress.getRewardId());
            // Progress is only kept when the reward exists in the planned crate and has a mapped
            // id.
            if (target == null || reward == null) {
                report.count(UNMAPPED_CRATE_DATA, 1);
                continue;
            }
            long cooldownMillis = reward.getPlayerLimitCooldownSeconds() * 1000L;
            if (cooldownMillis > 0) {
                if (progress.getCooldownUntil() > 0 && progress.getCooldownUntil() <= now) {
                    /* Cooldown already lapsed: skip without recording the wins. */
                    continue;
                }
                // A running cooldown is stored as its end minus one cooldown length. If no end was
                // recorded (zero or less), now is stored, which starts a full cooldown from the
                // import time.
                data.setRewardCooldown(target, progress.getCooldownUntil() > now
                        ? progress.getCooldownUntil() - cooldownMillis : now);
            }
            // Win count rises by one per roll, so a roll count of zero or less leaves it
            // unchanged.
            for (int i = 0; i < progress.getRolls(); i++) {
                data.incrementRewardWinAmount(target);
            }
            report.count("reward-wins", progress.getRolls());
        }
        // Each call counts one player, even if all of its data was dropped.
        report.count("players", 1);
    }

    /** Records the non-zero drop counters as report notes. */
    public static void noteDropped(MigrationReport report) {
        // This literal is the same counter name as PENDING_AS_VIRTUAL. Counters such as
        // virtual-keys or openings never get notes here.
        note(report, "pending-keys-virtual", "player-pending-keys-virtual");
        note(report, PENDING_KEYS, "player-pending-keys");
        note(report, PHYSICAL_KEYS, "player-physical-keys");
        note(report, UNMAPPED_KEYS, "player-unmapped-keys");
        note(report, MILESTONES, "player-milestones");
        note(report, PERMANENT_COOLDOWNS, "player-permanent-cooldowns");
        note(report, UNMAPPED_CRATE_DATA, "player-unmapped-crate-data");
    }

    private static void note(MigrationReport report, String counter, String key) {
        int amount = report.get(counter);
        if (amount > 0) {
            // The count is passed as the value of the "%amount%" placeholder in the note.
            report.note(key, "%amount%", amount);
        }
    }
}
