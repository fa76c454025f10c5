// Stand-in for the AquaticCrates API: the key of a crate.
package gg.aquatic.aquaticcrates.api.crate;

import gg.aquatic.waves.item.AquaticItem;

public class Key {

    private final AquaticItem item;

    public Key(AquaticItem item) {
        this.item = item;
    }

    public AquaticItem getItem() {
        return item;
    }
}
