package com.norsavo.phoenixcrates.lib.common.nms.interfaces.particles.data;

import org.bukkit.Location;

/**
 * A vibration particle: travels from a start to a destination in a number of ticks.
 */
public class VibrationData extends ParticleData {

    private final Location start;
    private final Location destination;
    private final int ticks;

    public VibrationData(Location start, Location destination, int ticks) {
        this.start = start;
        this.destination = destination;
        this.ticks = ticks;
    }

    public Location getStart() {
        return start;
    }

    public Location getDestination() {
        return destination;
    }

    public int getTicks() {
        return ticks;
    }
}
