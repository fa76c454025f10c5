// Stand-in for the Minecraft server type PacketPlayOutCustomPayload of version v1_12_R1, compile-only: the members the plug-in's
// v1_12_R1 code calls, as signatures (native: no body); never loaded at run time.
package net.minecraft.server.v1_12_R1;

public class PacketPlayOutCustomPayload implements Packet<Object> {
    public PacketPlayOutCustomPayload(String channel, PacketDataSerializer data) {}
}
