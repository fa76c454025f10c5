// Stand-in for the Minecraft server internals (compile-only, 1.17 and newer): PacketPlayOutEntityMetadata, only the members the plug-in calls.
package net.minecraft.network.protocol.game;

public class PacketPlayOutEntityMetadata implements net.minecraft.network.protocol.Packet<Object> {
    public PacketPlayOutEntityMetadata(int id, net.minecraft.network.syncher.DataWatcher watcher, boolean all) {
    }

    public PacketPlayOutEntityMetadata(int id, java.util.List<?> values) {
    }
}
