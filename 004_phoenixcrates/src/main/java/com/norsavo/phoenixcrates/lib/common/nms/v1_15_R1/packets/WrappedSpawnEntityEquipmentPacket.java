/*
 * Wraps an equipment packet that places one NMS item stack in one slot of an equipable fake
 * entity. The id is read from the NMS entity, and the packet is built once and reused on each
 * send.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_15_R1.packets;

import com.norsavo.phoenixcrates.lib.common.nms.v1_15_R1.entity.FakeEquipableEntityImpl;

import net.minecraft.server.v1_15_R1.EnumItemSlot;
import net.minecraft.server.v1_15_R1.ItemStack;
import net.minecraft.server.v1_15_R1.Packet;
import net.minecraft.server.v1_15_R1.PacketPlayOutEntityEquipment;

public class WrappedSpawnEntityEquipmentPacket extends WrappedPacket {

    private final Packet<?> packet;

    public WrappedSpawnEntityEquipmentPacket(FakeEquipableEntityImpl entity, EnumItemSlot slot, ItemStack itemstack) {
        this.packet = new PacketPlayOutEntityEquipment(entity.getNmsEntity().getId(), slot, itemstack);
    }

    @Override
    public Packet<?> getPacket() {
        return packet;
    }
}
