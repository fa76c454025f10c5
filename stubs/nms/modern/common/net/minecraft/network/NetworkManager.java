// Stand-in for the Minecraft server internals (compile-only, 1.17 and newer): NetworkManager, only the members the plug-in calls.
package net.minecraft.network;

import io.netty.channel.Channel;

public class NetworkManager {
    public Channel k;
}
