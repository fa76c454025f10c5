/*
 * Wraps an entity-equipment packet for an equipable fake entity, keyed by the id of its server
 * entity and built once in the constructor.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_16_R2.packets;

import com.mojang.datafixers.util.Pair;
import com.norsavo.phoenixcrates.lib.common.nms.v1_16_R2.entity.FakeEquipableEntityImpl;

import java.util.List;

import net.minecraft.server.v1_16_R2.EnumItemSlot;
import net.minecraft.server.v1_16_R2.ItemStack;
import net.minecraft.server.v1_16_R2.Packet;
import net.minecraft.server.v1_16_R2.PacketPlayOutEntityEquipment;

public class WrappedSpawnEntityEquipmentPacket extends WrappedPacket {
    private final Packet<?> packet;

    /**
     * Each pair in items names a slot and the stack to show in it; the list goes straight to the
     * packet constructor.
     */
    public WrappedSpawnEntityEquipmentPacket(FakeEquipableEntityImpl entity, List<Pair<EnumItemSlot, ItemStack>> items) {
        packet = new PacketPlayOutEntityEquipment(entity.getNmsEntity().getId(), items);
    }

    @Override
    public Packet<?> getPacket() {
        return packet;
    }
}
