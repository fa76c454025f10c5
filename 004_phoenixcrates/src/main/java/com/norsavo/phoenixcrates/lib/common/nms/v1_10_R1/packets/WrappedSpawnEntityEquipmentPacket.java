/*
 * Wraps an equipment packet for one slot of a fake equipable entity; prepareEquipmentPacket builds
 * one per slot and bundles them together.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_10_R1.packets;

import com.norsavo.phoenixcrates.lib.common.nms.v1_10_R1.entity.FakeEquipableEntityImpl;

import net.minecraft.server.v1_10_R1.EnumItemSlot;
import net.minecraft.server.v1_10_R1.ItemStack;
import net.minecraft.server.v1_10_R1.Packet;
import net.minecraft.server.v1_10_R1.PacketPlayOutEntityEquipment;

public class WrappedSpawnEntityEquipmentPacket extends WrappedPacket {

    private final Packet<?> packet;

    public WrappedSpawnEntityEquipmentPacket(FakeEquipableEntityImpl entity, EnumItemSlot slot, ItemStack itemstack) {
        // itemstack can be null, which prepareEquipmentPacket passes when a slot holds nothing.
        this.packet = new PacketPlayOutEntityEquipment(entity.getNmsEntity().getId(), slot, itemstack);
    }

    @Override
    public Packet<?> getPacket() {
        return packet;
    }
}
