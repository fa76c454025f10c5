package com.norsavo.phoenixcrates.lib.common.utils.utility;

import org.bukkit.Location;
import org.bukkit.util.Vector;

/**
 * Rotation of offsets around the vertical axis.
 */
public final class RotationUtil {

    private RotationUtil() {
    }

    /**
     * Rotates the vector in place by the yaw, in degrees, around the Y axis and returns it.
     */
    public static Vector applyYawRot(Vector vector, double yawDegrees) {
        double radians = Math.toRadians(yawDegrees);
        double cos = Math.cos(radians);
        double sin = Math.sin(radians);
        double x = vector.getX() * cos - vector.getZ() * sin;
        double z = vector.getX() * sin + vector.getZ() * cos;
        vector.setX(x);
        vector.setZ(z);
        return vector;
    }

    /**
     * Rotates the location's x and z in place by the yaw, in degrees, around the Y axis.
     */
    public static Location applyYawRot(Location location, double yawDegrees) {
        double radians = Math.toRadians(yawDegrees);
        double cos = Math.cos(radians);
        double sin = Math.sin(radians);
        double x = location.getX() * cos - location.getZ() * sin;
        double z = location.getX() * sin + location.getZ() * cos;
        location.setX(x);
        location.setZ(z);
        return location;
    }
}
