// Stand-in for the Minecraft server type PacketPlayOutPlayerListHeaderFooter of version v1_13_R2, compile-only: the members the plug-in's
// v1_13_R2 code calls, as signatures (native: no body); never loaded at run time.
package net.minecraft.server.v1_13_R2;

public class PacketPlayOutPlayerListHeaderFooter implements Packet<Object> {
    public PacketPlayOutPlayerListHeaderFooter() {}
    public IChatBaseComponent header;
    public IChatBaseComponent footer;
}
