/*
 * Maps horizontal Bukkit block faces to directions with a yaw angle, and converts them back to the
 * face a placed block should use, depending on its material.
 */
package com.norsavo.phoenixcrates.internal;

import com.norsavo.phoenixcrates.lib.common.utils.utility.FaceUtil;
import com.norsavo.phoenixcrates.lib.xseries.XMaterial;

import org.bukkit.block.BlockFace;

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
        // Yaw in degrees from the face's X and Z offsets: SOUTH (0, 1) gives 0, WEST (-1, 0) gives
        // 90, NORTH gives 180 and EAST gives -90.
        this.direction = Math.toDegrees(Math.atan2(-rawBukkit.getModX(), rawBukkit.getModZ()));
    }

    /**
     * Checks run in order: UNKNOWN yields SOUTH, shulker boxes always face UP, and skulls and
     * heads keep the exact face. Other materials keep cardinal faces, while diagonal ones are
     * converted from their yaw by FaceUtil.
     */
    public BlockFace toBukkit(XMaterial material) {
        if (rawBukkit.equals(BlockFace.SELF)) return BlockFace.SOUTH;
        if (material.name().contains("SHULKER")) return BlockFace.UP;
        if (material.name().contains("SKULL") || material.name().contains("HEAD")) return rawBukkit;

        switch (this) {
            case NORTH:
            case EAST:
            case SOUTH:
            case WEST:
                return rawBukkit;
            default:
                return FaceUtil.yawToFace((float) direction, false);
        }
    }

    /**
     * UP, DOWN and SELF have no horizontal direction; every other face is looked up by the enum
     * constant with the identical name.
     */
    public static FacingDirection fromBukkit(BlockFace bukkit) {
        switch (bukkit) {
            case UP:
            case DOWN:
            case SELF:
                return UNKNOWN;
            default:
                return valueOf(bukkit.name());
        }
    }

    public BlockFace getRawBukkit() {
        return rawBukkit;
    }

    public double getDirection() {
        return direction;
    }
}
