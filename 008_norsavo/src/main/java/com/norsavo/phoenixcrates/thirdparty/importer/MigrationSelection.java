/*
 * Tracks which crates and keys from a MigrationPlan a migration run will import, storing each as a
 * trimmed, lower-cased source ID. A selection starts empty (none), full (all), or from operator
 * input through parse, which also collects IDs the plan does not contain. selectCrate and
 * toggleCrate also select the plan keys a crate lists, while toggleKey and key input change only
 * keys, so missingKeys can report gaps. check copies the two set sizes and the slot limits into a
 * Check that says whether both fit.
 */
package com.norsavo.phoenixcrates.thirdparty.importer;

import com.norsavo.phoenixcrates.thirdparty.importer.plan.MigrationPlan;
import com.norsavo.phoenixcrates.thirdparty.importer.plan.PlannedCrate;
import com.norsavo.phoenixcrates.thirdparty.importer.plan.PlannedKey;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Which crates and keys a migration run imports. The plan keeps everything; the selection decides
 * which of it is mapped. An empty selection imports nothing. {@link #check} compares the selection
 * against the free capacity. Selecting a crate also selects the keys it requires.
 */
public final class MigrationSelection {

    /**
     * Compared after normalization, so "ALL" or " All " also selects everything.
     */
    public static final String ALL = "all";

    /**
     * Holds normalized IDs, so "Gold" and "gold" count once; LinkedHashSet keeps first-insertion
     * order.
     */
    private final Set<String> crates = new LinkedHashSet<>();
    private final Set<String> keys = new LinkedHashSet<>();

    private MigrationSelection() {
    }

    /** Imports nothing. */
    public static MigrationSelection none() {
        return new MigrationSelection();
    }

    /** Selects everything in the plan, crates and keys alike. */
    public static MigrationSelection all(MigrationPlan plan) {
        MigrationSelection selection = new MigrationSelection();
        selection.selectAll(plan);
        return selection;
    }

    /**
     * Resolves operator input against the plan, case-insensitively, accepting the literal
     * {@code all} token. Unknown IDs are reported back instead of silently dropped; selecting a
     * crate also selects the keys it requires.
     */
    public static Parsed parse(MigrationPlan plan, Collection<String> crateIds, Collection<String> keyIds) {
        MigrationSelection selection = new MigrationSelection();
        List<String> unknownCrates = new ArrayList<>();
        List<String> unknownKeys = new ArrayList<>();
        if (crateIds != null) {
            for (String input : crateIds) {
                // normalize maps null to "", so null and blank entries are skipped by the check
                // below.
                String id = normalize(input);
                if (id.isEmpty()) {
                    continue;
                }
                if (id.equals(ALL)) {
                    // Crate "all" goes through selectCrate so each crate's listed keys come along;
                    // key "all" further down adds keys only.
                    for (PlannedCrate crate : plan.getCrates()) {
                        selection.selectCrate(plan, crate.getSourceId());
                    }
                } else if (plan.getCrate(id) != null) {
                    selection.selectCrate(plan, id);
                } else {
                    // Unknown IDs are reported trimmed but in the operator's original casing;
                    // input cannot be null here because null was skipped as empty.
                    unknownCrates.add(input.trim());
                }
            }
        }
        if (keyIds != null) {
            for (String input : keyIds) {
                String id = normalize(input);
                if (id.isEmpty()) {
                    continue;
                }
                if (id.equals(ALL)) {
                    for (PlannedKey key : plan.getKeys()) {
                        selection.keys.add(normalize(key.getSourceId()));
                    }
                } else if (plan.getKey(id) != null) {
                    // A key entry never selects any crate.
                    selection.keys.add(id);
                } else {
                    unknownKeys.add(input.trim());
                }
            }
        }
        // The unknown lists are handed over as is and the Parsed getters return them directly.
        return new Parsed(selection, unknownCrates, unknownKeys);
    }

    public boolean isCrateSelected(String sourceId) {
        // The query is normalized too, so isCrateSelected(" Gold ") matches a stored "gold".
        return crates.contains(normalize(sourceId));
    }

    public boolean isKeySelected(String sourceId) {
        return keys.contains(normalize(sourceId));
    }

    public int crateCount() {
        return crates.size();
    }

    public int keyCount() {
        return keys.size();
    }

    /**
     * Adds to whatever is already selected without clearing, and adds every plan key even if no
     * crate lists it.
     */
    public void selectAll(MigrationPlan plan) {
        for (PlannedCrate crate : plan.getCrates()) {
            crates.add(normalize(crate.getSourceId()));
        }
        for (PlannedKey key : plan.getKeys()) {
            keys.add(normalize(key.getSourceId()));
        }
    }

    public void selectNone() {
        crates.clear();
        keys.clear();
    }

    public void selectCrate(MigrationPlan plan, String sourceId) {
        // The plan lookup uses sourceId as given, while the stored ID below is normalized.
        PlannedCrate crate = plan.getCrate(sourceId);
        // The crate is recorded even when the plan has no such crate; in that case no keys are
        // added.
        crates.add(normalize(sourceId));
        if (crate == null) {
            return;
        }
        for (String keyId : crate.getKeyIds()) {
            // Key IDs the plan lacks are skipped, so keyCount only counts keys the plan knows.
            if (plan.getKey(keyId) != null) {
                keys.add(normalize(keyId));
            }
        }
    }

    /** Toggles one crate, selecting its keys along when it comes on. Returns the new state. */
    public boolean toggleCrate(MigrationPlan plan, String sourceId) {
        if (isCrateSelected(sourceId)) {
            // Turning a crate off leaves its keys selected.
            crates.remove(normalize(sourceId));
            return false;
        }
        selectCrate(plan, sourceId);
        return true;
    }

    /** Toggles one key. Returns the new state. */
    public boolean toggleKey(String sourceId) {
        String id = normalize(sourceId);
        // Set.remove returns true only if the ID was present, so one call both tests and removes.
        if (keys.remove(id)) {
            return false;
        }
        keys.add(id);
        return true;
    }

    /** Keys a selected crate requires that exist in the plan but are not selected. */
    public List<String> missingKeys(MigrationPlan plan, String crateSourceId) {
        List<String> missing = new ArrayList<>();
        PlannedCrate crate = plan.getCrate(crateSourceId);
        // Returns an empty list for a crate the plan lacks or that is not selected.
        if (crate == null || !isCrateSelected(crateSourceId)) {
            return missing;
        }
        for (String keyId : crate.getKeyIds()) {
            if (plan.getKey(keyId) != null && !isKeySelected(keyId)) {
                // Adds the key ID as the crate lists it, not normalized.
                missing.add(keyId);
            }
        }
        return missing;
    }

    public Check check(int crateSlots, int keySlots) {
        // Counts are copied now; later selection changes do not alter the returned Check.
        return new Check(crates.size(), keys.size(), crateSlots, keySlots);
    }

    private static String normalize(String id) {
        return id == null ? "" : id.trim().toLowerCase(Locale.ROOT);
    }

    /** Result of resolving operator input against a plan. */
    public static final class Parsed {

        private final MigrationSelection selection;
        private final List<String> unknownCrates;
        private final List<String> unknownKeys;

        private Parsed(MigrationSelection selection, List<String> unknownCrates, List<String> unknownKeys) {
            this.selection = selection;
            this.unknownCrates = unknownCrates;
            this.unknownKeys = unknownKeys;
        }

        public MigrationSelection getSelection() {
            return selection;
        }

        public List<String> getUnknownCrates() {
            return unknownCrates;
        }

        public List<String> getUnknownKeys() {
            return unknownKeys;
        }

        public boolean hasUnknown() {
            return !unknownCrates.isEmpty() || !unknownKeys.isEmpty();
        }
    }

    /** Selected counts against the free capacity. */
    public static final class Check {

        private final int crates;
        private final int keys;
        private final int crateSlots;
        private final int keySlots;

        private Check(int crates, int keys, int crateSlots, int keySlots) {
            this.crates = crates;
            this.keys = keys;
            this.crateSlots = crateSlots;
            this.keySlots = keySlots;
        }

        public int getCrates() {
            return crates;
        }

        public int getKeys() {
            return keys;
        }

        public int getCrateSlots() {
            return crateSlots;
        }

        public int getKeySlots() {
            return keySlots;
        }

        public boolean isCratesOver() {
            // Equal counts fit: 5 crates with 5 slots is not over, 6 is.
            return crates > crateSlots;
        }

        public boolean isKeysOver() {
            return keys > keySlots;
        }

        /**
         * Both limits must hold: 3 crates of 5 slots with 8 keys of 7 slots gives false.
         */
        public boolean isAllowed() {
            return !isCratesOver() && !isKeysOver();
        }
    }

}
