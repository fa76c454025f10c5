/*
 * Builds a 1.13 entity-equipment packet when constructed. It carries the id of the equipable
 * entity's NMS entity, one slot and the item stack for that slot. getPacket returns that packet
 * each time, so one instance covers one slot change.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_13_R2.packets;

import com.norsavo.phoenixcrates.lib.common.nms.v1_13_R2.entity.FakeEquipableEntityImpl;

import net.minecraft.server.v1_13_R2.EnumItemSlot;
import net.minecraft.server.v1_13_R2.ItemStack;
import net.minecraft.server.v1_13_R2.Packet;
import net.minecraft.server.v1_13_R2.PacketPlayOutEntityEquipment;

public class WrappedSpawnEntityEquipmentPacket extends WrappedPacket {

    private final Packet<?> packet;

    public WrappedSpawnEntityEquipmentPacket(FakeEquipableEntityImpl entity, EnumItemSlot slot, ItemStack itemstack) {
        this.packet = new PacketPlayOutEntityEquipment(entity.getNmsEntity().getId(), slot, itemstack);
    }

    @Override
    public Packet<?> getPacket() {
        return this.packet;
    }
}
