package com.norsavo.phoenixcrates.lib.common.utils.objects;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.util.Vector;

/**
 * The box between two corner locations.
 */
public class Region {

    private final Location first;
    private final Location second;

    public Region(Location first, Location second) {
        this.first = first;
        this.second = second;
    }

    public Location getFirst() {
        return first;
    }

    public Location getSecond() {
        return second;
    }

    public World getWorld() {
        return first.getWorld();
    }

    /**
     * The corner with the lowest x, y and z.
     */
    public Vector getMinimumPosition() {
        return new Vector(Math.min(first.getX(), second.getX()), Math.min(first.getY(), second.getY()), Math.min(first.getZ(), second.getZ()));
    }

    /**
     * The corner with the highest x, y and z.
     */
    public Vector getMaximumPosition() {
        return new Vector(Math.max(first.getX(), second.getX()), Math.max(first.getY(), second.getY()), Math.max(first.getZ(), second.getZ()));
    }

    /**
     * Whether the location is in the same world and inside the box, corners included.
     */
    public boolean contains(Location location) {
        if (location.getWorld() == null || !location.getWorld().equals(first.getWorld())) return false;
        return between(location.getX(), first.getX(), second.getX())
                && between(location.getY(), first.getY(), second.getY())
                && between(location.getZ(), first.getZ(), second.getZ());
    }

    private static boolean between(double value, double a, double b) {
        return value >= Math.min(a, b) && value <= Math.max(a, b);
    }
}
