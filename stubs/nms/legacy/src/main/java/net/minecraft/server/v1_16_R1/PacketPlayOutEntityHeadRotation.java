// Stand-in for the Minecraft server type PacketPlayOutEntityHeadRotation of version v1_16_R1, compile-only: the members the plug-in's
// v1_16_R1 code calls, as signatures (native: no body); never loaded at run time.
package net.minecraft.server.v1_16_R1;

public class PacketPlayOutEntityHeadRotation implements Packet<Object> {
    public PacketPlayOutEntityHeadRotation(Entity entity, byte yaw) {}
}
