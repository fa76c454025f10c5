// Stand-in for the Minecraft server internals (compile-only, 1.17 and newer): SoundEffect, only the members the plug-in calls.
package net.minecraft.sounds;

public class SoundEffect {
}
