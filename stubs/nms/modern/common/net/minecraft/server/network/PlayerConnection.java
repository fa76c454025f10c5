// Stand-in for the Minecraft server internals (compile-only, 1.17 and newer): PlayerConnection, only the members the plug-in calls.
package net.minecraft.server.network;

import net.minecraft.network.NetworkManager;
import net.minecraft.network.protocol.Packet;

public class PlayerConnection {
    public void sendPacket(Packet<?> packet) { throw new UnsupportedOperationException("compile-only stand-in"); }

    public void a(Packet<?> packet) { throw new UnsupportedOperationException("compile-only stand-in"); }

    public NetworkManager a() { throw new UnsupportedOperationException("compile-only stand-in"); }
}
