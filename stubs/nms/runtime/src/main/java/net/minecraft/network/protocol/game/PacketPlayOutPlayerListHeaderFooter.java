// Stand-in for the Minecraft 1.20.1 server internals (runtime, used by the plug-in's v1_20_R2 code): the packet with the tab list header and footer.
package net.minecraft.network.protocol.game;

import net.minecraft.network.chat.IChatBaseComponent;
import net.minecraft.network.protocol.Packet;

public class PacketPlayOutPlayerListHeaderFooter implements Packet<Object> {
    private final IChatBaseComponent header;
    private final IChatBaseComponent footer;

    public PacketPlayOutPlayerListHeaderFooter(IChatBaseComponent header, IChatBaseComponent footer) {
        this.header = header;
        this.footer = footer;
    }

    public String getHeader() {
        return header.getString();
    }

    public String getFooter() {
        return footer.getString();
    }
}
