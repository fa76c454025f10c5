// Stand-in for the Minecraft server internals (compile-only, 1.17 and newer): ClientboundSetTitlesAnimationPacket, only the members the plug-in calls.
package net.minecraft.network.protocol.game;

public class ClientboundSetTitlesAnimationPacket implements net.minecraft.network.protocol.Packet<Object> {
    public ClientboundSetTitlesAnimationPacket(int fadeIn, int stay, int fadeOut) {
    }
}
