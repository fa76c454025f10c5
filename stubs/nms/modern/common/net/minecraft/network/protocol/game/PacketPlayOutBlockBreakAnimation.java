// Stand-in for the Minecraft server internals (compile-only, 1.17 and newer): PacketPlayOutBlockBreakAnimation, only the members the plug-in calls.
package net.minecraft.network.protocol.game;

public class PacketPlayOutBlockBreakAnimation implements net.minecraft.network.protocol.Packet<Object> {
    public PacketPlayOutBlockBreakAnimation(int id, net.minecraft.core.BlockPosition position, int stage) {
    }
}
