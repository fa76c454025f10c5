// Stand-in for the Minecraft server internals (compile-only, 1.17 and newer): BlockPosition, only the members the plug-in calls.
package net.minecraft.core;

public class BlockPosition {
    public BlockPosition(int x, int y, int z) {
    }

    public BlockPosition(double x, double y, double z) {
    }
}
