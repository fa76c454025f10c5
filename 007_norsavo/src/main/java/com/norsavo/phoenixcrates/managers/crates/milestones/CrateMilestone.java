/*
 * Holds one crate milestone: a count, never reported below 1, paired with the reward it grants,
 * plus a registration flag. The no-argument constructor keeps the field defaults (registered,
 * milestone 1, no reward), while the two-argument constructor and buildEmpty produce an
 * unregistered milestone.
 */
package com.norsavo.phoenixcrates.managers.crates.milestones;

import com.norsavo.phoenixcrates.lib.common.utils.configuration.annotations.ConfigField;
import com.norsavo.phoenixcrates.managers.crates.type.reward.CrateReward;

import java.util.ArrayList;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

public class CrateMilestone {
    /**
     * Defaults to true only for the no-argument constructor; the two-argument constructor
     * overrides it to false.
     */
    private boolean registered = true;

    @ConfigField
    private int milestone = 1;

    @ConfigField private MilestoneReward reward;

    /**
     * Creates a placeholder milestone whose reward has an AIR display item, empty item and command
     * lists and no broadcast. It takes a fresh "milestone_" identifier by advancing the shared
     * counter.
     */
    public static CrateMilestone buildEmpty(int milestone) {
        return new CrateMilestone(
                milestone,
                new MilestoneReward(
                        "milestone_" + CrateReward.INCREMENT++,
                        new ItemStack(Material.AIR),
                        new ArrayList<>(),
                        new ArrayList<>(),
                        false
                )
        );
    }

    public CrateMilestone(int milestone, MilestoneReward reward) {
        this.registered = false; // Initially, the milestone is not marked as registered
        this.milestone = milestone;
        this.reward = reward;
    }

    public int getMilestone() {
        // Clamps the stored value so zero or negative configuration reads as 1, e.g. a stored -3
        // returns 1.
        return Math.max(1, milestone);
    }

    public boolean isRegistered() {
        return registered;
    }

    public MilestoneReward getReward() {
        return reward;
    }

    public CrateMilestone() {
    }

    public void setRegistered(boolean registered) {
        this.registered = registered;
    }

    public void setMilestone(int milestone) {
        this.milestone = milestone;
    }
}
