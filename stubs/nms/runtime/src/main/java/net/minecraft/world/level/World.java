// Stand-in for the Minecraft 1.20.1 server internals (runtime, used by the plug-in's v1_20_R2 code): a world.
package net.minecraft.world.level;

public class World {
}
