// Stand-in for the Minecraft server type PacketPlayOutBlockAction of version v1_12_R1, compile-only: the members the plug-in's
// v1_12_R1 code calls, as signatures (native: no body); never loaded at run time.
package net.minecraft.server.v1_12_R1;

public class PacketPlayOutBlockAction implements Packet<Object> {
    public PacketPlayOutBlockAction(BlockPosition position, Block block, int action, int param) {}
}
