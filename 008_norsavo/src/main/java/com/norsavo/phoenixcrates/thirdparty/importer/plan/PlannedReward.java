package com.norsavo.phoenixcrates.thirdparty.importer.plan;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import lombok.Getter;
import lombok.Setter;

/**
 * A reward with its items, commands, grants, limits and permission rules. A limit of -1 means
 * no limit; cooldowns are in seconds.
 */
@Getter
@Setter
public final class PlannedReward {

    private final String sourceId;
    private String name;
    private List<String> description = new ArrayList<>();
    private PlannedItem displayItem;

    private List<PlannedItem> winItems = new ArrayList<>();
    private List<String> commands = new ArrayList<>();
    /**
     * Both grant maps keep insertion order and map an id to an integer count.
     */
    private Map<String, Integer> keyGrants = new LinkedHashMap<>();
    private Map<String, Integer> crateGrants = new LinkedHashMap<>();

    private double chance;
    private boolean broadcast;

    /**
     * The limits start at -1 and both cooldowns start at 0 seconds.
     */
    private int playerLimit = -1;
    private long playerLimitCooldownSeconds;
    private int globalLimit = -1;
    private long globalLimitCooldownSeconds;

    private List<String> restrictedPermissions = new ArrayList<>();
    private List<String> requiredPermissions = new ArrayList<>();

    /** The reward given instead once a limit is reached, as source crate and reward ids; null when none. */
    private String alternativeCrateId;
    private String alternativeRewardId;

    public PlannedReward(String sourceId) {
        this.sourceId = sourceId;
    }
}
