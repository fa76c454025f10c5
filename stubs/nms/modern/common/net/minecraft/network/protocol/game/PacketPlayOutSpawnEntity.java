// Stand-in for the Minecraft server internals (compile-only, 1.17 and newer): PacketPlayOutSpawnEntity, only the members the plug-in calls.
package net.minecraft.network.protocol.game;

public class PacketPlayOutSpawnEntity implements net.minecraft.network.protocol.Packet<Object> {
    public PacketPlayOutSpawnEntity(net.minecraft.world.entity.Entity entity) {
    }

    public PacketPlayOutSpawnEntity(net.minecraft.world.entity.Entity entity, int data) {
    }

    public PacketPlayOutSpawnEntity(int id, java.util.UUID uuid, double x, double y, double z, float pitch, float yaw, net.minecraft.world.entity.EntityTypes<?> type, int data, net.minecraft.world.phys.Vec3D velocity, double headYaw) {
    }
}
