// Stand-in for the Minecraft server internals (compile-only, 1.17 and newer): Packet, only the members the plug-in calls.
package net.minecraft.network.protocol;

public interface Packet<T> {
}
