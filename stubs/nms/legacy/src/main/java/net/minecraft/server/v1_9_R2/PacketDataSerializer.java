// Stand-in for the Minecraft server type PacketDataSerializer of version v1_9_R2, compile-only: the members the plug-in's
// v1_9_R2 code calls, as signatures (native: no body); never loaded at run time.
package net.minecraft.server.v1_9_R2;

import io.netty.buffer.ByteBuf;

public class PacketDataSerializer {
    public PacketDataSerializer(ByteBuf buf) {}
}
