// Stand-in for the Minecraft server internals (compile-only, 1.17 and newer): PacketPlayOutSpawnEntityLiving, only the members the plug-in calls.
package net.minecraft.network.protocol.game;

public class PacketPlayOutSpawnEntityLiving implements net.minecraft.network.protocol.Packet<Object> {
    public PacketPlayOutSpawnEntityLiving(net.minecraft.world.entity.EntityLiving entity) {
    }
}
