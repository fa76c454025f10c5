// Stand-in for the Minecraft server type PacketPlayOutTitle of version v1_11_R1, compile-only: the members the plug-in's
// v1_11_R1 code calls, as signatures (native: no body); never loaded at run time.
package net.minecraft.server.v1_11_R1;

public class PacketPlayOutTitle implements Packet<Object> {
    public PacketPlayOutTitle(int fadeIn, int stay, int fadeOut) {}
    public PacketPlayOutTitle(PacketPlayOutTitle.EnumTitleAction action, IChatBaseComponent text) {}

    public enum EnumTitleAction {
        TITLE, SUBTITLE;
    }
}
