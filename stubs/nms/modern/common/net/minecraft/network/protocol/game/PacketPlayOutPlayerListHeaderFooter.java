// Stand-in for the Minecraft server internals (compile-only, 1.17 and newer): PacketPlayOutPlayerListHeaderFooter, only the members the plug-in calls.
package net.minecraft.network.protocol.game;

public class PacketPlayOutPlayerListHeaderFooter implements net.minecraft.network.protocol.Packet<Object> {
    public PacketPlayOutPlayerListHeaderFooter(net.minecraft.network.chat.IChatBaseComponent header, net.minecraft.network.chat.IChatBaseComponent footer) {
    }
}
