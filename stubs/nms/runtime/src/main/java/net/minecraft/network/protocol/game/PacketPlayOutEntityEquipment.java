// Stand-in for the Minecraft 1.20.1 server internals (runtime, used by the plug-in's v1_20_R2 code): the packet with an entity's equipment.
package net.minecraft.network.protocol.game;

import com.mojang.datafixers.util.Pair;

import java.util.List;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.EnumItemSlot;
import net.minecraft.world.item.ItemStack;

public class PacketPlayOutEntityEquipment implements Packet<Object> {
    private final int id;
    private final List<Pair<EnumItemSlot, ItemStack>> slots;

    public PacketPlayOutEntityEquipment(int id, List<Pair<EnumItemSlot, ItemStack>> slots) {
        this.id = id;
        this.slots = List.copyOf(slots);
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder("EntityEquipment #").append(id);
        for (Pair<EnumItemSlot, ItemStack> slot : slots) text.append(' ').append(slot.getFirst()).append('=').append(slot.getSecond());
        return text.toString();
    }
}
