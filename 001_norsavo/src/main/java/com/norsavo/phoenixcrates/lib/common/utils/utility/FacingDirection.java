/*
 * Facing choices for placed blocks, each tied to a Bukkit BlockFace and given a yaw in degrees
 * derived from the face's X/Z offsets. toBukkit picks the face to apply for a given material, and
 * fromBukkit maps a face back, turning UP, DOWN and SELF into UNKNOWN.
 */
package com.norsavo.phoenixcrates.lib.common.utils.utility;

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

    private FacingDirection(BlockFace rawBukkit) {
        this.rawBukkit = rawBukkit;
        // atan2(-modX, modZ) gives SOUTH 0, WEST 90, EAST -90, NORTH 180 and SELF 0.
        this.direction = Math.toDegrees(Math.atan2(-rawBukkit.getModX(), rawBukkit.getModZ()));
    }

    /**
     * Checks run in order. UNKNOWN gives SOUTH, shulker materials face UP, skulls and heads keep
     * the exact face, and cardinals keep theirs. Only the remaining diagonal and sixteen-point
     * faces are passed to FaceUtil.yawToFace with the stored direction and false.
     */
    public BlockFace toBukkit(XMaterial material) {
        if (this.rawBukkit.equals(BlockFace.SELF)) {
            return BlockFace.SOUTH;
        }

        if (material.name().contains("SHULKER")) return BlockFace.UP;
        if(material.name().contains("SKULL") || material.name().contains("HEAD")) {
            return rawBukkit;
        }

        switch (this) {
            case NORTH:
            case EAST:
            case SOUTH:
            case WEST:
                return rawBukkit;
        }

        return FaceUtil.yawToFace((float) direction, false);
    }

    public static FacingDirection fromBukkit(BlockFace bukkit) {
        switch (bukkit) {
            case UP:
            case DOWN:
            case SELF:
                return UNKNOWN;
        }
        // Every other face is looked up by its BlockFace name.
        return valueOf(bukkit.name());
    }

    public BlockFace getRawBukkit() {
        return rawBukkit;
    }

    public double getDirection() {
        return direction;
    }

}
