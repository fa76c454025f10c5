// Stand-in for the Minecraft server type PacketPlayOutEntityMetadata of version v1_13_R2, compile-only: the members the plug-in's
// v1_13_R2 code calls, as signatures (native: no body); never loaded at run time.
package net.minecraft.server.v1_13_R2;

public class PacketPlayOutEntityMetadata implements Packet<Object> {
    public PacketPlayOutEntityMetadata(int id, DataWatcher watcher, boolean all) {}
}
