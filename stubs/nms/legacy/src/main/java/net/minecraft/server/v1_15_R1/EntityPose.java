// Stand-in for the Minecraft server type EntityPose of version v1_15_R1, compile-only: the members the plug-in's
// v1_15_R1 code calls, as signatures (native: no body); never loaded at run time.
package net.minecraft.server.v1_15_R1;

public enum EntityPose {
    STANDING, FALL_FLYING, SLEEPING, SWIMMING, SPIN_ATTACK, CROUCHING, DYING;
}
