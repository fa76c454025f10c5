// Stand-in for the Minecraft server type PacketPlayInUseEntity of version v1_8_R3, compile-only: the members the plug-in's
// v1_8_R3 code calls, as signatures (native: no body); never loaded at run time.
package net.minecraft.server.v1_8_R3;

public class PacketPlayInUseEntity implements Packet<Object> {
    public native PacketPlayInUseEntity.EnumEntityUseAction a();

    public enum EnumEntityUseAction {
        INTERACT, ATTACK, INTERACT_AT;
    }
}
