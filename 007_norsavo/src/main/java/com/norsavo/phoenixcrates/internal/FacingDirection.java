/*
 * Maps Bukkit horizontal block faces onto an enum that stores each face and its angle in degrees.
 * fromBukkit turns a face into an enum value. toBukkit turns it back into the face to place,
 * depending on the material. Every non-horizontal face becomes UNKNOWN, and UNKNOWN places facing
 * south.
 */
package com.norsavo.phoenixcrates.internal;

import com.norsavo.phoenixcrates.lib.common.utils.utility.FaceUtil;
import com.norsavo.phoenixcrates.lib.xseries.XMaterial;

import lombok.Getter;

import org.bukkit.block.BlockFace;

@Getter
public enum FacingDirection {
    NORTH(BlockFace.NORTH),
    EAST(BlockFace.EAST),
    SOUTH(BlockFace.SOUTH),
    WEST(BlockFace.WEST),

    NORTH_EAST(BlockFace.NORTH_EAST),
    NORTH_WEST(BlockFace.NORTH_WEST),
    SOUTH_EAST(BlockFace.SOUTH_EAST),
    SOUTH_WEST(BlockFace.SOUTH_WEST),

    WEST_NORTH_WEST(BlockFace.WEST_NORTH_WEST),
    NORTH_NORTH_WEST(BlockFace.NORTH_NORTH_WEST),
    NORTH_NORTH_EAST(BlockFace.NORTH_NORTH_EAST),
    EAST_NORTH_EAST(BlockFace.EAST_NORTH_EAST),
    EAST_SOUTH_EAST(BlockFace.EAST_SOUTH_EAST),
    SOUTH_SOUTH_EAST(BlockFace.SOUTH_SOUTH_EAST),
    SOUTH_SOUTH_WEST(BlockFace.SOUTH_SOUTH_WEST),
    WEST_SOUTH_WEST(BlockFace.WEST_SOUTH_WEST),

    UNKNOWN(BlockFace.SELF),
    ;

    private BlockFace rawBukkit;
    private double direction;

    FacingDirection(BlockFace rawBukkit) {
        this.rawBukkit = rawBukkit;
        // direction = atan2(-modX, modZ) in degrees. SOUTH (0, 1) gives 0, WEST (-1, 0) gives 90,
        // NORTH (0, -1) gives 180 and EAST (1, 0) gives -90.
        this.direction = Math.toDegrees(Math.atan2(-rawBukkit.getModX(), rawBukkit.getModZ()));
    }

    /**
     * The checks run in order. UNKNOWN gives SOUTH before the material is looked at. Shulker boxes
     * always face UP. Skulls and heads keep all 16 directions. Other materials keep the four
     * cardinal faces as they are and snap diagonal faces through FaceUtil.yawToFace.
     */
    public BlockFace toBukkit(XMaterial material) {
        if (rawBukkit.equals(BlockFace.SELF))
            return BlockFace.SOUTH;
        if (material.name().contains("SHULKER"))
            return BlockFace.UP;
        if (material.name().contains("SKULL") || material.name().contains("HEAD")) {
            return rawBukkit;
        }
        return switch (this) {
            case NORTH, EAST, SOUTH, WEST -> rawBukkit;
            default -> FaceUtil.yawToFace(getFaceUtilYaw(rawBukkit), false);
        };
    }

    /**
     * This uses a different convention from direction: atan2(modX, -modZ), so NORTH gives 0 and
     * EAST gives 90. The value is the yaw passed to FaceUtil.yawToFace.
     */
    private static float getFaceUtilYaw(BlockFace face) {
        return (float) Math.toDegrees(Math.atan2(face.getModX(), -face.getModZ()));
    }

    /**
     * UP, DOWN and SELF become UNKNOWN. Every other face is looked up by the enum constant with
     * the same name, so valueOf throws if no constant has that name.
     */
    public static FacingDirection fromBukkit(BlockFace bukkit) {
        return switch (bukkit) {
            case UP, DOWN, SELF -> UNKNOWN;
            default -> FacingDirection.valueOf(bukkit.name());
        };
    }

}
