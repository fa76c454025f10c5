package com.norsavo.phoenixcrates.thirdparty.importer;

import com.norsavo.phoenixcrates.thirdparty.importer.plan.MigrationNote;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/**
 * Collects what a migration read and what it could not represent, as notes and
 * named counters.
 *
 * Thread-safe: notes are produced while the plan is read (worker thread) and read
 * back while the report is written and the summary is rendered.
 */
public final class MigrationReport {

    /* Counters the readers and the apply pipeline agree on. */
    public static final String KEYS = "keys";
    /**
     * MigrationMapping counts with the same literal strings, so a value changed here must change
     * there too.
     */
    public static final String KEYS_RENAMED = "keys-renamed";
    public static final String KEYS_SKIPPED = "keys-skipped";
    public static final String CRATES = "crates";
    public static final String CRATES_RENAMED = "crates-renamed";
    public static final String CRATES_SKIPPED = "crates-skipped";
    public static final String REWARDS = "rewards";
    public static final String REWARDS_RENAMED = "rewards-renamed";
    public static final String PLACEMENTS = "placements";
    public static final String PLAYERS = "players";
    public static final String VIRTUAL_KEYS = "virtual-keys";
    public static final String OPENINGS = "openings";
    public static final String COOLDOWNS = "cooldowns";
    public static final String REWARD_WINS = "reward-wins";
    public static final String GLOBAL_WINS = "global-wins";

    private final List<MigrationNote> notes = new ArrayList<>();
    /**
     * Counters keep the order in which they were first counted.
     */
    private final Map<String, Integer> counters = new LinkedHashMap<>();

    public synchronized void note(String key, Object... placeholders) {
        notes.add(new MigrationNote(key, placeholders));
    }

    public synchronized void count(String counter, int amount) {
        // The first count for a name starts it at amount.
        counters.merge(counter, amount, Integer::sum);
    }

    /**
     * A counter never counted reads as 0.
     */
    public synchronized int get(String counter) {
        return counters.getOrDefault(counter, 0);
    }

    /** A snapshot: the renderer iterates it outside the lock. */
    public synchronized List<MigrationNote> getNotes() {
        return new ArrayList<>(notes);
    }

    /** Whether any note carries that key. */
    public synchronized boolean hasNote(String translationKey) {
        // Keys match exactly, including letter case.
        return notes.stream().anyMatch(note -> note.getKey().equals(translationKey));
    }

    /** Every note with that key. */
    public synchronized List<MigrationNote> getNotes(String translationKey) {
        List<MigrationNote> matching = new ArrayList<>();
        for (MigrationNote note : notes) {
            if (note.getKey().equals(translationKey)) {
                matching.add(note);
            }
        }

        // A new list, so callers may iterate it without the lock.
        return matching;
    }

    /**
     * Renders every note inside the lock, so rendering never overlaps a
     * {@link #note} call from another thread.
     */
    public synchronized List<String> render(Function<MigrationNote, String> renderer) {
        List<String> rendered = new ArrayList<>(notes.size());
        for (MigrationNote note : notes) {
            rendered.add(renderer.apply(note));
        }

        return rendered;
    }
}
