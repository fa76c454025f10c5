// Stand-in for the Minecraft server type NetworkManager of version v1_11_R1, compile-only: the members the plug-in's
// v1_11_R1 code calls, as signatures (native: no body); never loaded at run time.
package net.minecraft.server.v1_11_R1;

import io.netty.channel.Channel;

public class NetworkManager {
    public Channel channel;
}
