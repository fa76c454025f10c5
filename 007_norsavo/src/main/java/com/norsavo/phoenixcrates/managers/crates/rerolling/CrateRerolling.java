/*
 * Config-mapped reroll settings for a crate: an on/off switch, a count of free rolls,
 * permission-based reroll groups and two behaviour flags. A fresh instance holds three default
 * groups, and clone copies every field and each group in turn.
 */
package com.norsavo.phoenixcrates.managers.crates.rerolling;

import com.norsavo.phoenixcrates.lib.common.utils.configuration.annotations.ConfigField;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import lombok.Getter;
import lombok.Setter;

public class CrateRerolling implements Cloneable {

    @Getter @Setter @ConfigField private boolean enabled = false;
    @Getter @Setter @ConfigField private int freeRolls = 0;
    @Getter @Setter @ConfigField private List<RerollGroup> groups = new ArrayList<>();
    @Getter @Setter @ConfigField private boolean replayAnimation;
    @Getter @Setter @ConfigField private boolean skipSameReward;

    /**
     * Defaults used when nothing else is set: groups common, rare and legendary with 3, 5 and 10
     * rerolls.
     */
    public CrateRerolling() {
        groups.add(new RerollGroup("common", 3));
        groups.add(new RerollGroup("rare", 5));
        groups.add(new RerollGroup("legendary", 10));

        this.replayAnimation = false;
        this.skipSameReward = false;
    }

    @Override
    public CrateRerolling clone() {
        // Built through the constructor, so the default groups are created first and then replaced
        // by the copied list below.
        CrateRerolling clone = new CrateRerolling();
        clone.setEnabled(enabled);
        clone.setFreeRolls(freeRolls);
        // Each group is cloned, so editing the copy's groups leaves this instance's groups
        // unchanged.
        clone.setGroups(groups.stream().map(RerollGroup::clone).collect(Collectors.toList()));
        clone.setReplayAnimation(replayAnimation);
        clone.setSkipSameReward(skipSameReward);
        return clone;
    }
}
