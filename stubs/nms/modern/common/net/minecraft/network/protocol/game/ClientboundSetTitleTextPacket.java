// Stand-in for the Minecraft server internals (compile-only, 1.17 and newer): ClientboundSetTitleTextPacket, only the members the plug-in calls.
package net.minecraft.network.protocol.game;

public class ClientboundSetTitleTextPacket implements net.minecraft.network.protocol.Packet<Object> {
    public ClientboundSetTitleTextPacket(net.minecraft.network.chat.IChatBaseComponent text) {
    }
}
