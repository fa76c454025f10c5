/*
 * Gathers everything a migration will create: planned keys, crates, players and global wins, each
 * in a mutable list owned by the plan, plus one report started with the plan. Builders add to the
 * lists through their getters, and the lookups scan them in order, matching source ids without
 * regard to case and returning null when nothing matches. The two counters add up per-crate list
 * sizes.
 */
package com.norsavo.phoenixcrates.thirdparty.importer.plan;

import com.norsavo.phoenixcrates.thirdparty.importer.MigrationReport;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;

/**
 * The resolved description of a migration: keys, crates, players and global wins, plus the
 * report collected while building it.
 */
@Getter
public final class MigrationPlan {

    private final String sourceId;
    /**
     * The report exists from construction on, so notes can be added before any list is filled.
     */
    private final MigrationReport report = new MigrationReport();
    private final List<PlannedKey> keys = new ArrayList<>();
    private final List<PlannedCrate> crates = new ArrayList<>();
    private final List<PlannedPlayer> players = new ArrayList<>();
    private final List<PlannedRewardProgress> globalWins = new ArrayList<>();

    public MigrationPlan(String sourceId) {
        this.sourceId = sourceId;
    }

    public PlannedCrate getCrate(String sourceCrateId) {
        for (PlannedCrate crate : crates) {
            // A lookup of "Common" finds a crate stored as "common". If two ids differ only in
            // case, the earlier entry wins. A null id matches nothing and returns null.
            if (crate.getSourceId().equalsIgnoreCase(sourceCrateId)) return crate;
        }
        return null;
    }

    public PlannedKey getKey(String sourceKeyId) {
        for (PlannedKey key : keys) {
            if (key.getSourceId().equalsIgnoreCase(sourceKeyId)) return key;
        }
        return null;
    }

    public int countRewards() {
        int total = 0;
        // For example, crates holding 3 and 5 rewards give a total of 8.
        for (PlannedCrate crate : crates) total += crate.getRewards().size();
        return total;
    }

    public int countPlacements() {
        int total = 0;
        for (PlannedCrate crate : crates) total += crate.getPlacements().size();
        return total;
    }
}
