// Stand-in for the Minecraft server internals (compile-only, 1.17 and newer): ClientboundSetSubtitleTextPacket, only the members the plug-in calls.
package net.minecraft.network.protocol.game;

public class ClientboundSetSubtitleTextPacket implements net.minecraft.network.protocol.Packet<Object> {
    public ClientboundSetSubtitleTextPacket(net.minecraft.network.chat.IChatBaseComponent text) {
    }
}
