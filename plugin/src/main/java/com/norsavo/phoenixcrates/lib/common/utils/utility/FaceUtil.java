package com.norsavo.phoenixcrates.lib.common.utils.utility;

import org.bukkit.block.BlockFace;

/**
 * Directions from yaw angles.
 */
public final class FaceUtil {

    private static final BlockFace[] AXIS = {BlockFace.SOUTH, BlockFace.WEST, BlockFace.NORTH, BlockFace.EAST};
    private static final BlockFace[] RADIAL = {BlockFace.SOUTH, BlockFace.SOUTH_WEST, BlockFace.WEST, BlockFace.NORTH_WEST,
            BlockFace.NORTH, BlockFace.NORTH_EAST, BlockFace.EAST, BlockFace.SOUTH_EAST};

    private FaceUtil() {
    }

    /**
     * The face a yaw looks towards (Minecraft yaw: 0 is south, 90 west): one of the four
     * cardinal faces, or of eight with the sub-cardinal ones.
     */
    public static BlockFace yawToFace(float yaw, boolean useSubCardinalDirections) {
        if (useSubCardinalDirections) return RADIAL[Math.round(yaw / 45f) & 0x7];
        return AXIS[Math.round(yaw / 90f) & 0x3];
    }
}
