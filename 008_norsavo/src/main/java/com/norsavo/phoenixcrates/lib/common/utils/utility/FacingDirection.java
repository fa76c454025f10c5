/*
 * Maps each horizontal or diagonal Bukkit BlockFace to a constant that also carries a yaw angle in
 * degrees, computed once in the constructor. fromBukkit turns a BlockFace back into a constant,
 * with UNKNOWN standing for UP, DOWN and SELF. toBukkit picks the face to use for a given block
 * material.
 */
package com.norsavo.phoenixcrates.lib.common.utils.utility;

import lombok.Getter;

import org.bukkit.Material;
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

    /**
     * --- GETTER --- Get the raw {@link BlockFace} instance
     */
    @Getter
    private BlockFace rawBukkit;
    /**
     * --- GETTER --- Get the direction degrees
     */
    @Getter
    private double direction;

    FacingDirection(final BlockFace rawBukkit) {
        this.rawBukkit = rawBukkit;
        // Gives the angle in Minecraft yaw convention. SOUTH (modX 0, modZ 1) gives atan2(0, 1) =
        // 0, WEST (modX -1) gives 90, EAST (modX 1) gives -90, and NORTH (modZ -1) gives 180.
        this.direction = Math.toDegrees(Math.atan2(-rawBukkit.getModX(), rawBukkit.getModZ()));
    }

    /**
     * Get {@link BlockFace} equivalent
     *
     * @return converted block face
     */
    public BlockFace toBukkit(Material material) {
        // UNKNOWN is checked before the material, so it yields SOUTH even for shulker boxes, and a
        // null material is never read for it.
        if (rawBukkit.equals(BlockFace.SELF)) {
            return BlockFace.SOUTH;
        }
        if (material.name().contains("SHULKER")) {
            return BlockFace.UP;
        }
        if (material.name().contains("SKULL") || material.name().contains("HEAD")) {
            return rawBukkit;
        }
        switch (this) {
            case NORTH:
            case EAST:
            case SOUTH:
            case WEST:
                return rawBukkit;
            default:
                // Cardinal faces pass through unchanged. Diagonal and finer faces are converted
                // back from the stored degrees by FaceUtil.yawToFace.
                return FaceUtil.yawToFace((float) this.direction, false);
        }
    }

    /**
     * Retrieve {@link FacingDirection} from {@link BlockFace}
     *
     * @param bukkit the bukkit equivalent
     * @return the corresponding {@link FacingDirection} for bukkit {@link BlockFace}
     */
    public static FacingDirection fromBukkit(BlockFace bukkit) {
        switch (bukkit) {
            case UP:
            case DOWN:
            case SELF:
                return UNKNOWN;
            default:
                // Works only because every constant is named exactly like its BlockFace. A face
                // with no same-named constant would make valueOf throw IllegalArgumentException.
                return valueOf(bukkit.name());
        }
    }
}
