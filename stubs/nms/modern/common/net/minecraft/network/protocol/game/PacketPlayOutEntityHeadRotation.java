// Stand-in for the Minecraft server internals (compile-only, 1.17 and newer): PacketPlayOutEntityHeadRotation, only the members the plug-in calls.
package net.minecraft.network.protocol.game;

public class PacketPlayOutEntityHeadRotation implements net.minecraft.network.protocol.Packet<Object> {
    public PacketPlayOutEntityHeadRotation(net.minecraft.world.entity.Entity entity, byte yaw) {
    }
}
