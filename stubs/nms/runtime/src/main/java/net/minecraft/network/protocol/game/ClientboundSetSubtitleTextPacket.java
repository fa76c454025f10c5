// Stand-in for the Minecraft 1.20.1 server internals (runtime, used by the plug-in's v1_20_R2 code): the packet with the subtitle.
package net.minecraft.network.protocol.game;

import net.minecraft.network.chat.IChatBaseComponent;
import net.minecraft.network.protocol.Packet;

public class ClientboundSetSubtitleTextPacket implements Packet<Object> {
    private final IChatBaseComponent text;

    public ClientboundSetSubtitleTextPacket(IChatBaseComponent text) {
        this.text = text;
    }

    public String getText() {
        return text == null ? "" : text.getString();
    }
}
