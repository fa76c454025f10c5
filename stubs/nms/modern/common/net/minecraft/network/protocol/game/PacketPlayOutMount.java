// Stand-in for the Minecraft server internals (compile-only, 1.17 and newer): PacketPlayOutMount, only the members the plug-in calls.
package net.minecraft.network.protocol.game;

public class PacketPlayOutMount implements net.minecraft.network.protocol.Packet<Object> {
    public PacketPlayOutMount(net.minecraft.world.entity.Entity entity) {
    }
}
