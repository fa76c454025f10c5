// Stand-in for the Minecraft server internals (compile-only, 1.17 and newer): EntityPose, only the members the plug-in calls.
package net.minecraft.world.entity;

public enum EntityPose {
    STANDING, FALL_FLYING, SLEEPING, SWIMMING, SPIN_ATTACK, CROUCHING, LONG_JUMPING, DYING
}
