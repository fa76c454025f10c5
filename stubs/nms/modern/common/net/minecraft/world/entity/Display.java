// Stand-in for the Minecraft server internals (compile-only, 1.17 and newer): Display, only the members the plug-in calls.
package net.minecraft.world.entity;

public class Display extends Entity {
    public static class TextDisplay extends Display {
    }
}
