// Stand-in for the Minecraft server internals (compile-only, 1.17 and newer): MathHelper, only the members the plug-in calls.
package net.minecraft.util;

public class MathHelper {
    public static float a(float value) { throw new UnsupportedOperationException("compile-only stand-in"); }

    public static float b(float value) { throw new UnsupportedOperationException("compile-only stand-in"); }
}
