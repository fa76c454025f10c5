// Stand-in for the Minecraft server internals (compile-only, 1.17 and newer): PacketPlayOutEntityTeleport, only the members the plug-in calls.
package net.minecraft.network.protocol.game;

public class PacketPlayOutEntityTeleport implements net.minecraft.network.protocol.Packet<Object> {
    public PacketPlayOutEntityTeleport(net.minecraft.world.entity.Entity entity) {
    }
}
