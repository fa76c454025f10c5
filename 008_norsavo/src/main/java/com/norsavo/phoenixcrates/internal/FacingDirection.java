/*
 * Wraps sixteen horizontal BlockFace directions plus UNKNOWN. It converts a stored facing into the
 * BlockFace applied to a given block type, and maps BlockFace values back to constants. Each
 * constant also stores an angle in degrees computed from the face's X and Z offsets.
 */
package com.norsavo.phoenixcrates.internal;

import com.norsavo.phoenixcrates.lib.common.utils.utility.FaceUtil;

import lombok.Getter;

import org.bukkit.Material;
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
    UNKNOWN(BlockFace.SELF);

    private BlockFace rawBukkit;
    private double direction;

    FacingDirection(BlockFace rawBukkit) {
        this.rawBukkit = rawBukkit;
        // The angle is atan2(-modX, modZ) in degrees: EAST (modX 1, modZ 0) gives -90 and WEST
        // gives 90.
        this.direction = Math.toDegrees(Math.atan2(-rawBukkit.getModX(), rawBukkit.getModZ()));
    }

    public BlockFace toBukkit(Material type) {
        // UNKNOWN is checked first, so it yields SOUTH even for shulker or head types.
        if (this.rawBukkit.equals(BlockFace.SELF)) {
            return BlockFace.SOUTH;
        }

        // Shulker types always face UP, whatever the stored direction.
        if (type.name().contains("SHULKER")) {
            return BlockFace.UP;
        }

        if (type.name().contains("SKULL") || type.name().contains("HEAD")) {
            return this.rawBukkit;
        }

        // Cardinal directions pass through unchanged; only the diagonal and in-between directions
        // are converted through FaceUtil.
        switch (this) {
            case EAST:
            case NORTH:
            case SOUTH:
            case WEST:
                return this.rawBukkit;
        }

        return FaceUtil.yawToFace(getFaceUtilYaw(rawBukkit), false);
    }

    private static float getFaceUtilYaw(BlockFace blockFace) {
        // Uses atan2(modX, -modZ), a different convention from the direction field: NORTH_EAST
        // (modX 1, modZ -1) gives 45 degrees.
        return (float) Math.toDegrees(Math.atan2(blockFace.getModX(), -blockFace.getModZ()));
    }

    public static FacingDirection fromBukkit(BlockFace rawBukkit) {
        switch (rawBukkit) {
            case SELF:
            case UP:
            case DOWN:
                return UNKNOWN;
        }

        // Other faces resolve by identical constant name; valueOf throws IllegalArgumentException
        // when no constant here has that name.
        return FacingDirection.valueOf(rawBukkit.name());
    }
}
