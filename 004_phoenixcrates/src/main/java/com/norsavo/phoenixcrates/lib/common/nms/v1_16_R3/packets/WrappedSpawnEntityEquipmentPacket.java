/*
 * Wraps an equipment packet that sets the fake entity's slots on the client from a list of slot
 * and item pairs.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_16_R3.packets;

import com.mojang.datafixers.util.Pair;
import com.norsavo.phoenixcrates.lib.common.nms.v1_16_R3.entity.FakeEquipableEntityImpl;

import java.util.List;

import net.minecraft.server.v1_16_R3.EnumItemSlot;
import net.minecraft.server.v1_16_R3.ItemStack;
import net.minecraft.server.v1_16_R3.Packet;
import net.minecraft.server.v1_16_R3.PacketPlayOutEntityEquipment;

public class WrappedSpawnEntityEquipmentPacket extends WrappedPacket {
    private final Packet<?> packet;

    public WrappedSpawnEntityEquipmentPacket(FakeEquipableEntityImpl entity, List<Pair<EnumItemSlot, ItemStack>> items) {
        // Sent under the NMS entity's id; prepareEquipmentPacket supplies one pair per slot, so
        // the list replaces the entity's whole visible equipment.
        this.packet = new PacketPlayOutEntityEquipment(entity.getNmsEntity().getId(), items);
    }

    @Override
    public Packet<?> getPacket() {
        return packet;
    }
}
