package com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.enums;

/**
 * The pose of an entity. Versions map a constant to the server's pose by its name.
 */
public enum Pose {
    STANDING,
    FALL_FLYING,
    SLEEPING,
    SWIMMING,
    SPIN_ATTACK,
    CROUCHING,
    LONG_JUMPING,
    DYING
}
