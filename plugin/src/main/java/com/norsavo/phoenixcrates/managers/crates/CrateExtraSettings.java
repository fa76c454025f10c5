package com.norsavo.phoenixcrates.managers.crates;

import com.norsavo.phoenixcrates.lib.common.utils.configuration.annotations.ConfigField;

import lombok.Getter;
import lombok.Setter;

import org.bukkit.util.Vector;

/**
 * Opening settings of a crate type that have no page of their own: where the reward display sits
 * (relative to the crate, turned to its facing), where its name sits (relative to the display),
 * and whether closing a GUI animation skips it instead of reopening it.
 */
public class CrateExtraSettings implements Cloneable {

    @Getter @Setter @ConfigField private Vector displayItemPosition = new Vector(0, 0.5, 0);
    @Getter @Setter @ConfigField private Vector displayItemNamePosition = new Vector(0, 1, 0);
    @Getter @Setter @ConfigField private boolean skipOnEsc = false;

    @Override
    public CrateExtraSettings clone() {
        // The vectors are copied, so editing the clone's offsets leaves this instance unchanged.
        CrateExtraSettings clone = new CrateExtraSettings();
        clone.setDisplayItemPosition(displayItemPosition == null ? null : displayItemPosition.clone());
        clone.setDisplayItemNamePosition(displayItemNamePosition == null ? null : displayItemNamePosition.clone());
        clone.setSkipOnEsc(skipOnEsc);
        return clone;
    }
}
