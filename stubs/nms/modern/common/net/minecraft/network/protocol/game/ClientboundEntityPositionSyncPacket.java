// Stand-in for the Minecraft server internals (compile-only, 1.17 and newer): ClientboundEntityPositionSyncPacket, only the members the plug-in calls.
package net.minecraft.network.protocol.game;

public class ClientboundEntityPositionSyncPacket implements net.minecraft.network.protocol.Packet<Object> {
    public static ClientboundEntityPositionSyncPacket a(net.minecraft.world.entity.Entity entity) { throw new UnsupportedOperationException("compile-only stand-in"); }
}
