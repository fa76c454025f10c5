// Stand-in for the Minecraft server type PacketPlayOutEntityEquipment of version v1_10_R1, compile-only: the members the plug-in's
// v1_10_R1 code calls, as signatures (native: no body); never loaded at run time.
package net.minecraft.server.v1_10_R1;

public class PacketPlayOutEntityEquipment implements Packet<Object> {
    public PacketPlayOutEntityEquipment(int id, EnumItemSlot slot, ItemStack item) {}
}
