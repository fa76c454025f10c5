// Stand-in for the Minecraft server internals (compile-only, 1.17 and newer): PacketPlayOutEntityEquipment, only the members the plug-in calls.
package net.minecraft.network.protocol.game;

public class PacketPlayOutEntityEquipment implements net.minecraft.network.protocol.Packet<Object> {
    public PacketPlayOutEntityEquipment(int id, java.util.List<com.mojang.datafixers.util.Pair<net.minecraft.world.entity.EnumItemSlot, net.minecraft.world.item.ItemStack>> slots) {
    }
}
