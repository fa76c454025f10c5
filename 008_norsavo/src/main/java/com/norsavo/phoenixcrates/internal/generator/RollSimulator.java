package com.norsavo.phoenixcrates.internal.generator;

import com.norsavo.phoenixcrates.api.reward.GuaranteedRewardType;
import com.norsavo.phoenixcrates.limbo.Operations;
import com.norsavo.phoenixcrates.managers.crates.CrateType;
import com.norsavo.phoenixcrates.managers.reward.CustomReward;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ThreadLocalRandom;

import lombok.Getter;

/**
 * Monte Carlo simulator that estimates how often each reward would be won, plus the
 * guaranteed-reward events, for a given number of openings.
 *
 * <p>It mirrors the live {@link RewardsRandomGenerator} semantics closely enough to be useful for
 * tuning weights:</p>
 * <ul>
 *     <li>Win counts are shared across every simulated opening and stand in for both the global
 *     win-limit and the per-player win-limit.</li>
 *     <li>Guaranteed rewards (sequential / repetitive) take priority over weighted selection.</li>
 *     <li>The multi-reward {@code max-win-rewards} setting is honored.</li>
 * </ul>
 *
 * <p>The simulation is read-only: it only works on a snapshot of the reward configuration.</p>
 */
public final class RollSimulator {

    public static final int DEFAULT_OPENINGS = 10_000;
    public static final int MAX_OPENINGS = 1_000_000;

    private final List<Candidate> candidates;
    private final List<Candidate> guaranteed;
    private final GuaranteedRewardType guaranteedType;
    private final int rewardsPerOpening;
    // True when the crate's `Rerolling #Skip Same Reward` setting dedups rewards already won within
    // a single opening. Mirrors the live `RewardsRandomGenerator.generateRewards` behavior.
    private final boolean skipSameReward;

    private RollSimulator(List<Candidate> candidates, List<Candidate> guaranteed, GuaranteedRewardType guaranteedType, int rewardsPerOpening, boolean skipSameReward) {
        this.candidates = candidates;
        this.guaranteed = guaranteed;
        this.guaranteedType = guaranteedType;
        this.rewardsPerOpening = rewardsPerOpening;
        this.skipSameReward = skipSameReward;
    }

    /**
     * Snapshot the current reward configuration into simulation candidates.
     */
    public static RollSimulator snapshot(CrateType type) {
        List<Candidate> available = new ArrayList<>();
        List<Candidate> guaranteedList = new ArrayList<>();

        // Rewards that can never be picked stay out of the pool: non-positive weight, or a win
        // limit of exactly 0. Negative limits mean unlimited and are kept.
        for (CustomReward reward : type.getAvailableRewards()) {
            if (reward.getWeight() <= 0) continue;
            if (reward.getWinLimits() == 0) continue;
            if (reward.getGlobalWinLimit() == 0) continue;
            available.add(Candidate.of(reward));
        }

        // A null type is treated as DISABLED, so later comparisons never see null.
        GuaranteedRewardType guaranteedType = type.getGuaranteedRewardType() == null
                ? GuaranteedRewardType.DISABLED : type.getGuaranteedRewardType();
        if (guaranteedType != GuaranteedRewardType.DISABLED) {
            // Guaranteed candidates come from all registered rewards and skip the win-limit filter
            // above. Their limits are checked per roll by canWin.
            for (CustomReward reward : type.getRegisteredRewards()) {
                if (reward.getGuaranteedWin() <= 0) continue;
                if (!reward.isValid()) continue;
                guaranteedList.add(Candidate.of(reward));
            }
        }

        // At least one slot per opening, even when max-win-rewards is 0 or less. A null rerolling
        // config means duplicates are allowed.
        return new RollSimulator(available, guaranteedList, guaranteedType,
                Math.max(1, type.getMaxWinRewards()),
                type.getRerolling() != null && type.getRerolling().isSkipSameReward());
    }

    public boolean hasCandidates() {
        return !candidates.isEmpty();
    }

    public Result run(int openings) {
        Map<String, Outcome> outcomes = new LinkedHashMap<>();
        // winCount shared across all simulated openings: emulates both the global win-limit and
        // (as an approximation) the per-player win-limit.
        Map<String, Integer> winCount = new LinkedHashMap<>();
        ThreadLocalRandom random = ThreadLocalRandom.current();
        // Sums slots over every candidate while ignoring limits, so configuredChance is the static
        // configured share. For example, weights 1 and 3 give 100 and 300 slots: 25.0 and 75.0
        // percent.
        long totalSlots = totalSlots(this.candidates);
        long rolled = 0;
        long guaranteedCount = 0;

        for (Candidate candidate : this.candidates) {
            outcomes.put(candidate.id, new Outcome(candidate.id, candidate.name,
                    totalSlots <= 0 ? 0 : (RewardsRandomGenerator.weightSlots(candidate.weight) * 100.0) / totalSlots, false));
        }

        // Openings count from 1. A SEQUENTIAL guaranteedWin of N fires on exactly the Nth
        // simulated opening.
        for (int opening = 1; opening <= openings; opening++) {
            // Per-opening dedup set, only when the crate skips repeated rewards within an opening.
            Set<String> takenThisOpening = skipSameReward ? new HashSet<>() : Collections.emptySet();
            for (int slot = 0; slot < rewardsPerOpening; slot++) {
                String winnerId;
                Candidate guaranteedFor = this.guaranteedFor(opening, winCount, takenThisOpening);
                if (guaranteedFor != null) {
                    winnerId = guaranteedFor.id;
                    guaranteedCount++;
                    // A guaranteed reward may be absent from the weighted pool, so it gets a
                    // 0-chance outcome for the wins increment below.
                    outcomes.computeIfAbsent(winnerId, id -> new Outcome(id, guaranteedFor.name, 0, false));
                } else {
                    winnerId = this.pick(random, winCount, takenThisOpening, outcomes);
                }
                // Skipped slots are not counted in rolled. It can therefore be below openings
                // times rewardsPerOpening.
                if (winnerId == null) continue; // nothing left to roll on this slot
                rolled++;
                winCount.merge(winnerId, 1, Integer::sum);
                outcomes.get(winnerId).wins++;
                if (skipSameReward) takenThisOpening.add(winnerId);
            }
        }

        List<Outcome> outcomeList = new ArrayList<>(outcomes.values());
        // Highest configured chance first, then most wins. Guaranteed-only and alternative
        // outcomes have 0 chance and sort last.
        outcomeList.sort((a, b) -> Double.compare(b.configuredChance, a.configuredChance) != 0
                ? Double.compare(b.configuredChance, a.configuredChance)
                : Long.compare(b.wins, a.wins));
        return new Result(openings, rolled, guaranteedCount, outcomeList, this.describeGuaranteed(), this.guaranteedType);
    }

    /**
     * Returns a guaranteed reward that should fire on this opening, honoring win-limits, matching
     * the live {@code checkGuaranteedReward} filters.
     */
    private Candidate guaranteedFor(int opening, Map<String, Integer> winCount, Set<String> takenThisOpening) {
        if (this.guaranteedType == GuaranteedRewardType.DISABLED) return null;
        for (Candidate candidate : this.guaranteed) {
            boolean matches;
            if (this.guaranteedType == GuaranteedRewardType.SEQUENTIAL) {
                matches = candidate.guaranteedWin == opening;
            } else {
                // guaranteedWin is always positive here because snapshot drops values <= 0, so the
                // modulo is defined.
                matches = this.guaranteedType == GuaranteedRewardType.REPETITIVE && opening % candidate.guaranteedWin == 0;
            }
            if (!matches) continue;
            // A second guaranteed win of the same reward on one opening is a skip-same-reward duplicate.
            if (takenThisOpening.contains(candidate.id)) continue;
            // A blocked guaranteed candidate does not end the search; the next matching one is
            // tried.
            if (canWin(candidate, winCount)) return candidate;
        }
        return null;
    }

    private String pick(ThreadLocalRandom random, Map<String, Integer> winCount,
                      Set<String> takenThisOpening, Map<String, Outcome> outcomes) {
        long total = 0;
        for (Candidate candidate : this.candidates) {
            if (takenThisOpening.contains(candidate.id)) continue;
            // A limit-blocked candidate with an alternative keeps its slots, and its win is
            // redirected to the alternative. The alternative id is never a candidate, so no limit
            // applies to it.
            if (canWin(candidate, winCount) || candidate.alternativeId != null) {
                total += RewardsRandomGenerator.weightSlots(candidate.weight);
            }
        }
        if (total <= 0) return null;

        // roll lies in [0, total). Subtracting slots in list order until it goes negative picks
        // proportionally. With 100 and 300 slots, a roll of 250 lands on the second.
        long roll = random.nextLong(total);
        for (Candidate candidate : this.candidates) {
            if (takenThisOpening.contains(candidate.id)) continue;
            boolean canWin = canWin(candidate, winCount);
            if (!canWin && candidate.alternativeId == null) continue;
            roll -= RewardsRandomGenerator.weightSlots(candidate.weight);
            if (roll < 0) {
                if (canWin) return candidate.id;
                // Restricted but has an alternative: count a win of the alternative reward instead.
                outcomes.computeIfAbsent(candidate.alternativeId,
                        id -> new Outcome(id, candidate.alternativeName, 0, true));
                return candidate.alternativeId;
            }
        }
        // Reached only if both loops disagree on eligibility. Both apply the same filters against
        // an unchanged winCount.
        return null;
    }

    private static boolean canWin(Candidate candidate, Map<String, Integer> winCount) {
        // One shared counter is compared against both limits. A negative limit means unlimited.
        int wins = winCount.getOrDefault(candidate.id, 0);
        // Shared session counter stands in for both the per-player and global win-limits.
        return (candidate.winLimit < 0 || wins < candidate.winLimit)
                && (candidate.globalWinLimit < 0 || wins < candidate.globalWinLimit);
    }

    private static long totalSlots(List<Candidate> candidates) {
        long total = 0;
        for (Candidate candidate : candidates) total += RewardsRandomGenerator.weightSlots(candidate.weight);
        return total;
    }

    private List<Candidate> describeGuaranteed() {
        if (this.guaranteedType == GuaranteedRewardType.DISABLED) return Collections.emptyList();
        return this.guaranteed;
    }

    /**
     * Immutable copy of the reward fields the simulation needs.
     */
    @Getter
    public static final class Candidate {
        private final String id;
        private final String name;
        private final double weight;
        private final int winLimit;
        private final int globalWinLimit;
        private final int guaranteedWin;
        private final String alternativeId;
        private final String alternativeName;

        private Candidate(String id, String name, double weight, int winLimit, int globalWinLimit, int guaranteedWin, String alternativeId, String alternativeName) {
            this.id = id;
            this.name = name;
            this.weight = weight;
            this.winLimit = winLimit;
            this.globalWinLimit = globalWinLimit;
            this.guaranteedWin = guaranteedWin;
            this.alternativeId = alternativeId;
            this.alternativeName = alternativeName;
        }

        private static Candidate of(CustomReward reward) {
            boolean hasAlternative = reward.getAlternative() != null && reward.getAlternative().isEnabled();
            return new Candidate(reward.getIdentifier(), Operations.safeName(reward.getDisplayItem()),
                    reward.getWeight(), reward.getWinLimits(), reward.getGlobalWinLimit(),
                    reward.getGuaranteedWin(),
                    hasAlternative ? reward.getIdentifier() + "_alternative" : null,
                    hasAlternative ? Operations.safeName(reward.getAlternative().getItem()) : null);
        }

    }

    @Getter
    public static final class Outcome {
        private final String id;
        private final String name;
        /**
         * Percentage of total slots (0–100), not a fraction.
         */
        private final double configuredChance;
        private final boolean alternative;
        /**
         * The only mutable field, incremented by run for each win.
         */
        private long wins;

        private Outcome(String id, String name, double configuredChance, boolean alternative) {
            this.id = id;
            this.name = name;
            this.configuredChance = configuredChance;
            this.alternative = alternative;
        }

    }

    @Getter
    public static final class Result {
        private final int openings;
        private final long rolled;
        private final long guaranteedWins;
        private final List<Outcome> outcomes;
        private final List<Candidate> guaranteedRewards;
        private final GuaranteedRewardType guaranteedType;

        private Result(int openings, long rolled, long guaranteedWins, List<Outcome> outcomes, List<Candidate> guaranteedRewards, GuaranteedRewardType guaranteedType) {
            this.openings = openings;
            this.rolled = rolled;
            this.guaranteedWins = guaranteedWins;
            this.outcomes = outcomes;
            this.guaranteedRewards = guaranteedRewards;
            this.guaranteedType = guaranteedType;
        }

    }
}
