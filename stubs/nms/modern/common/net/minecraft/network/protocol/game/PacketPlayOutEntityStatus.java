// Stand-in for the Minecraft server internals (compile-only, 1.17 and newer): PacketPlayOutEntityStatus, only the members the plug-in calls.
package net.minecraft.network.protocol.game;

public class PacketPlayOutEntityStatus implements net.minecraft.network.protocol.Packet<Object> {
    public PacketPlayOutEntityStatus(net.minecraft.world.entity.Entity entity, byte status) {
    }
}
