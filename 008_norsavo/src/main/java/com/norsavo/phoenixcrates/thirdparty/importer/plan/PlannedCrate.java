/*
 * Holds one crate's settings as mutable fields with working defaults: cost engine "NONE" with an
 * empty currency and zero cost, preview enabled, one reward per opening, a fresh hologram, and
 * empty key-id, reward and placement lists. Setters replace these objects with the caller's own
 * instances. The reward lookup walks the rewards in order and returns the first source id that
 * matches without regard to case, or null.
 */
package com.norsavo.phoenixcrates.thirdparty.importer.plan;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import lombok.Getter;
import lombok.Setter;

/**
 * A crate flattened into the target's model.
 */
@Getter
public final class PlannedCrate {

    private final String sourceId;
    @Setter private String displayName;
    @Setter private PlannedItem item;

    @Setter private boolean permissionRequired;
    @Setter private String permission;
    /** Cooldown between openings, in seconds. */
    @Setter private int openCooldownSeconds;

    @Setter private boolean keyRequired;
    /**
     * The linked set keeps key ids in insertion order and drops exact duplicates. Ids that differ
     * only in case stay separate entries.
     */
    @Setter private Set<String> keyIds = new LinkedHashSet<>();

    @Setter private String costEngine = "NONE";
    @Setter private String costCurrency = "";
    @Setter private double cost;

    @Setter private boolean previewEnabled = true;
    @Setter private boolean selective;

    @Setter private String openingPhase;
    @Setter private String displayPhase;

    @Setter private int rewardsPerOpening = 1;

    @Setter private String effectModel;
    @Setter private String effectParticle;
    @Setter private String effectColor;

    @Setter private PlannedHologram hologram = new PlannedHologram();

    @Setter private List<PlannedReward> rewards = new ArrayList<>();
    @Setter private List<PlannedPlacement> placements = new ArrayList<>();

    public PlannedCrate(String sourceId) {
        this.sourceId = sourceId;
    }

    public PlannedReward getReward(String rewardSourceId) {
        for (PlannedReward reward : rewards) {
            // Matching ignores case, so "Diamond" finds "diamond". A missing id returns null
            // rather than throwing.
            if (reward.getSourceId().equalsIgnoreCase(rewardSourceId)) return reward;
        }
        return null;
    }
}
