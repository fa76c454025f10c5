package com.norsavo.phoenixcrates.thirdparty.importer.plan;

import lombok.Getter;

/**
 * One block where a source crate stands: a world name and integer block coordinates. The world
 * does not have to be loaded; the applier stores placements in unloaded worlds as raw locations.
 */
@Getter
public final class PlannedPlacement {

    private final String world;
    private final int x;
    private final int y;
    private final int z;

    public PlannedPlacement(String world, int x, int y, int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** The position as notes show it, e.g. "world 10, 64, -5". */
    @Override
    public String toString() {
        return world + " " + x + ", " + y + ", " + z;
    }
}
