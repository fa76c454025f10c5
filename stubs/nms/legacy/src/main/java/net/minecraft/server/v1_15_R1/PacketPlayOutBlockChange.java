// Stand-in for the Minecraft server type PacketPlayOutBlockChange of version v1_15_R1, compile-only: the members the plug-in's
// v1_15_R1 code calls, as signatures (native: no body); never loaded at run time.
package net.minecraft.server.v1_15_R1;

public class PacketPlayOutBlockChange implements Packet<Object> {
    public PacketPlayOutBlockChange(WorldServer world, BlockPosition position) {}
    public IBlockData block;
}
