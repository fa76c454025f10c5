/*
 * Holds one player's migrated progress in insertion-ordered maps keyed by id, plus a list of
 * reward progress. isEmpty is true only when all five maps and the list are empty. Setters replace
 * these collections with the caller's own instances.
 */
package com.norsavo.phoenixcrates.thirdparty.importer.plan;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import lombok.Getter;
import lombok.Setter;

/**
 * A player's migrated progress.
 */
@Getter
@Setter
public final class PlannedPlayer {

    private final UUID uniqueId;
    private final String name;

    private Map<String, Integer> virtualKeys = new LinkedHashMap<>();
    private Map<String, Integer> pendingKeys = new LinkedHashMap<>();
    private Map<String, Integer> openings = new LinkedHashMap<>();
    private Map<String, Long> crateCooldownUntil = new LinkedHashMap<>();
    private Map<String, Integer> milestones = new LinkedHashMap<>();

    private List<PlannedRewardProgress> rewardProgress = new ArrayList<>();

    public PlannedPlayer(UUID uniqueId, String name) {
        this.uniqueId = uniqueId;
        this.name = name;
    }

    public boolean isEmpty() {
        // A player whose only data is one cooldown entry is not empty.
        return virtualKeys.isEmpty() && pendingKeys.isEmpty() && openings.isEmpty()
                && crateCooldownUntil.isEmpty() && milestones.isEmpty() && rewardProgress.isEmpty();
    }
}
