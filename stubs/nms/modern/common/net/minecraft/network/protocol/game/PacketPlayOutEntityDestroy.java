// Stand-in for the Minecraft server internals (compile-only, 1.17 and newer): PacketPlayOutEntityDestroy, only the members the plug-in calls.
package net.minecraft.network.protocol.game;

public class PacketPlayOutEntityDestroy implements net.minecraft.network.protocol.Packet<Object> {
    public PacketPlayOutEntityDestroy(int... ids) {
    }
}
