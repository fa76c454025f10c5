// Stand-in for the Minecraft server type PacketPlayOutEntityMetadata of version v1_16_R1, compile-only: the members the plug-in's
// v1_16_R1 code calls, as signatures (native: no body); never loaded at run time.
package net.minecraft.server.v1_16_R1;

public class PacketPlayOutEntityMetadata implements Packet<Object> {
    public PacketPlayOutEntityMetadata(int id, DataWatcher watcher, boolean all) {}
}
