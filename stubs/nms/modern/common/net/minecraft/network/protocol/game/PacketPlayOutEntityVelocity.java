// Stand-in for the Minecraft server internals (compile-only, 1.17 and newer): PacketPlayOutEntityVelocity, only the members the plug-in calls.
package net.minecraft.network.protocol.game;

public class PacketPlayOutEntityVelocity implements net.minecraft.network.protocol.Packet<Object> {
    public PacketPlayOutEntityVelocity(net.minecraft.world.entity.Entity entity) {
    }
}
