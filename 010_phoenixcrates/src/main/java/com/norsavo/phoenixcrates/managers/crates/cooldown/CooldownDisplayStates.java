package com.norsavo.phoenixcrates.managers.crates.cooldown;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import lombok.Getter;

/**
 * Decides which players currently get their crate-cooldown overhead model
 * rendered for one crate and in which presentation phase.
 *
 * <p>This is a pure state machine: it owns no timers, packets, entities,
 * players or async execution. Callers feed it the current time plus a
 * snapshot of candidates (player to absolute expiry), and it answers with
 * the lifecycle {@link Step}s to apply.
 *
 * <p>The timeline for a candidate is {@code ENTER} anywhere in the remaining
 * countdown {@code -> END_ANIMATION} at {@code expiry - endLength}
 * {@code -> FINISH} once the ending grace period after {@code expiry} has
 * elapsed. Candidates already inside the end window on first sight never
 * enter at all.
 */
public final class CooldownDisplayStates {

    /** Milliseconds per server tick, used to convert configured grace periods. */
    private static final long MILLIS_PER_TICK = 50L;

    /** Presentation phase of one tracked viewer. */
    public enum Phase {
        /** Registered through {@link #begin}; not yet confirmed as started. */
        STARTING,
        /** Fully shown inside the expiry window. */
        ACTIVE,
        /** End animation running; waiting for the grace period to elapse. */
        ENDING
    }

    /** Lifecycle action the caller must apply to the model. */
    public enum Action {
        /** A new player is now tracked as active. */
        ENTER,
        /** Play the end animation; the model must stay alive. */
        END_ANIMATION,
        /** Remove the model permanently. */
        FINISH,
        /** The cooldown ended before the tracked expiry: the player is no
         * longer tracked. */
        RESET,
        /** The player is no longer a candidate: remove the model if one
         * exists. */
        DROP
    }

    /** One action to apply for one player; unique per player per call. */
    public static final class Step {

        @Getter
        private final UUID playerId;
        @Getter
        private final Action action;

        Step(UUID playerId, Action action) {
            this.playerId = playerId;
            this.action = action;
        }

        @Override
        public String toString() {
            return action + ":" + playerId;
        }
    }

    /**
     * endingSince is set only when the entry moves to ENDING and is read only in that phase.
     */
    private static final class Entry {

        private Phase phase;
        private long expiry;
        private long endingSince;

        private Entry(Phase phase, long expiry) {
            this.phase = phase;
            this.expiry = expiry;
        }
    }

    private final Map<UUID, Entry> entries = new HashMap<>();

    private final int maxModels;
    private long endingGraceMillis;

    /**
     * @param maxModels         model stands rendered at once per crate
     * @param endingGraceTicks  how long an ENDING stand is kept before removal
     */
    public CooldownDisplayStates(int maxModels, long endingGraceTicks) {
        // A negative cap becomes 0, which stops begin and evaluate from tracking anyone.
        this.maxModels = Math.max(0, maxModels);
        setEndingGraceTicks(endingGraceTicks);
    }

    /** Takes effect on the next evaluation. */
    public void setEndingGraceTicks(long endingGraceTicks) {
        // For example, 40 ticks is 2000 ms. A negative grace becomes 0, so ENDING finishes as soon
        // as the expiry has passed.
        this.endingGraceMillis = Math.max(0L, endingGraceTicks) * MILLIS_PER_TICK;
    }

    /**
     * Starts tracking the player in {@link Phase#STARTING} when the cooldown
     * is in the future, the player is untracked and the model cap has room.
     *
     * @return whether the player is now tracked
     */
    public boolean begin(UUID playerId, long expiry, long now) {
        // The cap counts entries in every phase, including ENDING ones still waiting out their
        // grace.
        if (expiry <= now || entries.containsKey(playerId)
                || entries.size() >= maxModels) {
            return false;
        }
        entries.put(playerId, new Entry(Phase.STARTING, expiry));
        return true;
    }

    /** {@link Phase#STARTING} -> {@link Phase#ACTIVE}; call once spawned. */
    public boolean started(UUID playerId) {
        Entry entry = entries.get(playerId);
        if (entry == null || entry.phase != Phase.STARTING) return false;
        entry.phase = Phase.ACTIVE;
        return true;
    }

    /** Forgets a player in {@link Phase#ENDING}; other phases are left alone. */
    public boolean ended(UUID playerId) {
        Entry entry = entries.get(playerId);
        if (entry == null || entry.phase != Phase.ENDING) return false;
        // No FINISH step is produced here. The caller removes the stand itself.
        entries.remove(playerId);
        return true;
    }

    /**
     * External removal.
     *
     * @return whether the player was retained
     */
    public boolean release(UUID playerId) {
        return entries.remove(playerId) != null;
    }

    /** @return the players that were retained, for detaching their stands */
    public Set<UUID> clear() {
        // The snapshot is taken before clearing, so the returned set outlives the clear.
        Set<UUID> tracked = Collections.unmodifiableSet(new HashSet<>(entries.keySet()));
        entries.clear();
        return tracked;
    }

    public boolean isTracked(UUID playerId) {
        return entries.containsKey(playerId);
    }

    public Phase getPhase(UUID playerId) {
        Entry entry = entries.get(playerId);
        return entry == null ? null : entry.phase;
    }

    public int size() {
        return entries.size();
    }

    /**
     * Advances the state machine once.
     *
     * @param now           current time in milliseconds
     * @param candidates    eligible player to absolute expiry; players absent
     *                      here are no longer eligible
     * @param endLengthMillis the end animation's length in milliseconds
     * @return the actions to apply
     */
    public List<Step> evaluate(long now, Map<UUID, Long> candidates, long endLengthMillis) {
        List<Step> steps = new ArrayList<>();
        // A negative length is treated as 0. That disables END_ANIMATION and lets any future
        // candidate enter.
        long endLength = Math.max(0L, endLengthMillis);

        Iterator<Map.Entry<UUID, Entry>> iterator = entries.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, Entry> tracked = iterator.next();
            UUID playerId = tracked.getKey();
            Entry entry = tracked.getValue();
            // Candidate values are absolute expiries on the same clock as now.
            Long current = candidates.get(playerId);

            if (current == null) {
                // No longer eligible: stop tracking and report a drop.
                iterator.remove();
                steps.add(new Step(playerId, Action.DROP));
                continue;
            }
            if (current <= now) {
                if (entry.phase == Phase.ENDING) {
                    // The end animation is playing; once the grace period is
                    // over the stand goes away for good. The window is measured
                    // from whichever is later: the animation start or the
                    // tracked expiry.
                    if (now - Math.max(entry.expiry, entry.endingSince) >= endingGraceMillis) {
                        iterator.remove();
                        steps.add(new Step(playerId, Action.FINISH));
                    }
                    continue;
                }
                // STARTING and ACTIVE entries are removed once their cooldown has passed. ENDING
                // entries wait above.
                iterator.remove();
                // Past the tracked expiry: finish. Before it: the expiry
                // moved backwards, which is a reset.
                steps.add(new Step(playerId, now < entry.expiry ? Action.RESET : Action.FINISH));
                continue;
            }
            // Still running: refresh the expiry and start ending in time.
            entry.expiry = current;
            // Only ACTIVE moves to ENDING, so STARTING waits for started(). For example, with
            // current 10000 and endLength 3000, END_ANIMATION fires on the first evaluation where
            // now is 7000 or later.
            if (entry.phase == Phase.ACTIVE && endLength > 0L
                    && now >= current - endLength) {
                entry.phase = Phase.ENDING;
                entry.endingSince = now;
                steps.add(new Step(playerId, Action.END_ANIMATION));
            }
        }

        // New entries are added after the tracked loop. Finished or reset players have expiry <=
        // now and dropped ones are not candidates, so no player gets two steps in one call.
        for (Map.Entry<UUID, Long> candidate : candidates.entrySet()) {
            UUID playerId = candidate.getKey();
            long expiry = candidate.getValue();
            if (entries.containsKey(playerId)) continue;
            // For example, with now 1000, expiry 3500 and endLength 3000, 2500 <= 3000, so the
            // player is skipped.
            if (expiry - now <= endLength) continue; // already inside the end window
            if (expiry <= now) continue; // already expired
            // Once the cap is full no later candidate fits, so HashMap iteration order decides who
            // gets the free slots.
            if (entries.size() >= maxModels) break; // model cap reached
            // Evaluate enters players directly as ACTIVE, bypassing the STARTING phase used by
            // begin.
            entries.put(playerId, new Entry(Phase.ACTIVE, expiry));
            steps.add(new Step(playerId, Action.ENTER));
        }
        return steps;
    }
}
