/*
 * Wraps an equipment packet that sets a fake entity's gear on a client, with one slot and item
 * pair per list entry. FakeEquipableEntityImpl fills the list with every slot.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_16_R1.packets;

import com.mojang.datafixers.util.Pair;
import com.norsavo.phoenixcrates.lib.common.nms.v1_16_R1.entity.FakeEquipableEntityImpl;

import java.util.List;

import net.minecraft.server.v1_16_R1.EnumItemSlot;
import net.minecraft.server.v1_16_R1.ItemStack;
import net.minecraft.server.v1_16_R1.Packet;
import net.minecraft.server.v1_16_R1.PacketPlayOutEntityEquipment;

public class WrappedSpawnEntityEquipmentPacket extends WrappedPacket {
    private final Packet<?> packet;

    public WrappedSpawnEntityEquipmentPacket(FakeEquipableEntityImpl entity, List<Pair<EnumItemSlot, ItemStack>> items){
        // The id is read from the server entity, and the caller's list is handed to the packet as
        // given.
        this.packet = new PacketPlayOutEntityEquipment(entity.getNmsEntity().getId(), items);
    }

    @Override
    public Packet<?> getPacket() {
        return packet;
    }
}
