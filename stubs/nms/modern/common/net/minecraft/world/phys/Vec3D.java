// Stand-in for the Minecraft server internals (compile-only, 1.17 and newer): Vec3D, only the members the plug-in calls.
package net.minecraft.world.phys;

public class Vec3D {
}
