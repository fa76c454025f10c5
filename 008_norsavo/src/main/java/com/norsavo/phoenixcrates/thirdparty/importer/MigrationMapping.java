/*
 * Assigns each planned key, crate and reward its final target id before anything is written, so
 * later steps look ids up here instead of working them out again. build walks the keys first, then
 * the crates with their rewards. Each source id is checked case-insensitively against the native
 * ids and the ids already handed out in this build, and it is renamed on a clash. Keys or crates
 * past the remaining cap get no entry and are counted as skipped in the plan's report. crateId,
 * keyId and rewardId then look up by lower-cased source id and return null for anything without an
 * entry.
 */
package com.norsavo.phoenixcrates.thirdparty.importer;

import com.norsavo.phoenixcrates.thirdparty.importer.plan.MigrationPlan;
import com.norsavo.phoenixcrates.thirdparty.importer.plan.PlannedCrate;
import com.norsavo.phoenixcrates.thirdparty.importer.plan.PlannedKey;
import com.norsavo.phoenixcrates.thirdparty.importer.plan.PlannedReward;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Resolves identifier collisions once, up front, so every later step agrees on
 * the final id: a source id that already exists natively is renamed here, and
 * anything over the edition cap is dropped and reported.
 */
public final class MigrationMapping {

    /** Suffix that never clobbers an existing native crate; the report explains every rename. */
    public static final String RENAME_SUFFIX = "_imported";

    /**
     * Maps the lower-cased crate source id to its target id, in plan order; only crates within the
     * cap get an entry, so a missing entry marks a skipped crate.
     */
    private final Map<String, String> crates = new LinkedHashMap<>();
    private final Map<String, String> keys = new LinkedHashMap<>();
    /** crate source id (lower) -> reward source id (lower) -> target id. */
    private final Map<String, Map<String, String>> rewards = new HashMap<>();

    private MigrationMapping() {
    }

    public static MigrationMapping build(
        MigrationPlan plan,
        Collection<String> existingCrates,
        Collection<String> existingKeys,
        Collection<String> existingRewards,
        int remainingCrates,
        int remainingKeys
    ) {
        MigrationMapping mapping = new MigrationMapping();
        MigrationReport report = plan.getReport();

        // Keys are mapped before crates so the crate loop below can check each crate's key ids
        // against the finished key map.
        Set<String> usedKeys = lower(existingKeys);
        int keysLeft = remainingKeys;
        for (PlannedKey key : plan.getKeys()) {
            // Once the cap is used up, every later key is skipped. The note reports the total cap,
            // remaining plus existing, so 2 remaining and 3 existing gives 5.
            if (keysLeft <= 0) {
                report.note("key-limit", "%key%", key.getSourceId(), "%limit%", remainingKeys + existingKeys.size());
                report.count("keys-skipped", 1);
                continue;
            }

            String target = unique(key.getSourceId(), usedKeys);
            // unique returns the source id itself when it is free, so any other result is a
            // rename.
            if (!target.equalsIgnoreCase(key.getSourceId())) {
                report.note("key-renamed", "%source%", key.getSourceId(), "%target%", target);
                report.count("keys-renamed", 1);
            }

            mapping.keys.put(key.getSourceId().toLowerCase(Locale.ROOT), target);
            report.count("keys", 1);
            keysLeft--;
        }

        // usedRewards is shared by every crate, so reward target ids stay unique across the whole
        // import and not just within one crate.
        Set<String> usedCrates = lower(existingCrates);
        Set<String> usedRewards = lower(existingRewards);
        int cratesLeft = remainingCrates;
        for (PlannedCrate crate : plan.getCrates()) {
            if (cratesLeft <= 0) {
                report.note("crate-limit", "%crate%", crate.getSourceId(), "%limit%", remainingCrates + existingCrates.size());
                report.count("crates-skipped", 1);
                continue;
            }

            String target = unique(crate.getSourceId(), usedCrates);
            if (!target.equalsIgnoreCase(crate.getSourceId())) {
                report.note("crate-renamed", "%source%", crate.getSourceId(), "%target%", target);
                report.count("crates-renamed", 1);
            }

            mapping.crates.put(crate.getSourceId().toLowerCase(Locale.ROOT), target);
            report.count("crates", 1);
            cratesLeft--;

            // A crate key that was skipped or is absent from the plan has no mapping; the crate is
            // still imported and the gap is only noted.
            for (String keyId : crate.getKeyIds()) {
                if (mapping.keyId(keyId) == null) {
                    report.note("crate-missing-key", "%crate%", crate.getSourceId(), "%key%", keyId);
                }
            }

            Map<String, String> crateRewards = new LinkedHashMap<>();
            for (PlannedReward reward : crate.getRewards()) {
                // A reward id already in use is prefixed with the crate's target id
                // and numbered until it is free.
                String rewardTarget = reward.getSourceId();
                if (usedRewards.contains(rewardTarget.toLowerCase(Locale.ROOT))) {
                    // For example, crate target vote and a taken reward diamond give vote_diamond,
                    // or vote_diamond_2, vote_diamond_3 and so on if that is also taken; numbered
                    // records the chosen id in usedRewards.
                    rewardTarget = numbered(target + "_" + reward.getSourceId(), usedRewards);
                    report.note(
                        "reward-renamed",
                        "%crate%", crate.getSourceId(),
                        "%source%", reward.getSourceId(),
                        "%target%", rewardTarget
                    );
                    report.count("rewards-renamed", 1);
                } else {
                    // A free id is kept as it is but still claimed, so a later crate's reward with
                    // the same id gets renamed.
                    usedRewards.add(rewardTarget.toLowerCase(Locale.ROOT));
                }

                crateRewards.put(reward.getSourceId().toLowerCase(Locale.ROOT), rewardTarget);
                report.count("rewards", 1);
            }

            mapping.rewards.put(crate.getSourceId().toLowerCase(Locale.ROOT), crateRewards);
        }

        return mapping;
    }

    /** Target crate id, or {@code null} when the crate was dropped (over the edition cap). */
    public String crateId(String sourceId) {
        return sourceId == null ? null : crates.get(sourceId.toLowerCase(Locale.ROOT));
    }

    /** Target key id, or {@code null} when the key was dropped (over the edition cap). */
    public String keyId(String sourceId) {
        return sourceId == null ? null : keys.get(sourceId.toLowerCase(Locale.ROOT));
    }

    /** Null when either the crate or the reward does not survive the import. */
    public String rewardId(String crateSourceId, String rewardSourceId) {
        if (crateSourceId == null || rewardSourceId == null) {
            return null;
        }

        Map<String, String> crateRewards = rewards.get(crateSourceId.toLowerCase(Locale.ROOT));
        if (crateRewards == null) {
            return null;
        }

        return crateRewards.get(rewardSourceId.toLowerCase(Locale.ROOT));
    }

    /**
     * Tries base, then base_imported, then base_imported2, base_imported3 and onward, each
     * compared lower-cased; the chosen id is added to used so later calls in the same build avoid
     * it too.
     */
    private static String unique(String base, Set<String> used) {
        String candidate = base;
        if (used.contains(candidate.toLowerCase(Locale.ROOT))) {
            candidate = base + RENAME_SUFFIX;
            for (int i = 2; used.contains(candidate.toLowerCase(Locale.ROOT)); i++) {
                candidate = base + RENAME_SUFFIX + i;
            }
        }

        used.add(candidate.toLowerCase(Locale.ROOT));
        return candidate;
    }

    /**
     * Unlike unique, there is no suffix step: it tries base, then base_2, base_3 and onward, and
     * the result is claimed in used.
     */
    private static String numbered(String base, Set<String> used) {
        String candidate = base;
        for (int i = 2; used.contains(candidate.toLowerCase(Locale.ROOT)); i++) {
            candidate = base + "_" + i;
        }

        used.add(candidate.toLowerCase(Locale.ROOT));
        return candidate;
    }

    /**
     * Lower-cases with Locale.ROOT so matching does not depend on the server locale; null ids are
     * dropped.
     */
    private static Set<String> lower(Collection<String> ids) {
        Set<String> result = new HashSet<>();
        for (String id : ids) {
            if (id != null) {
                result.add(id.toLowerCase(Locale.ROOT));
            }
        }

        return result;
    }
}
