/*
 * Wraps an equipment packet that shows one item stack in one slot of an equipable fake entity,
 * addressed by its NMS entity's id. The packet is built once in the constructor and returned
 * unchanged by every getPacket call.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_11_R1.packets;

import com.norsavo.phoenixcrates.lib.common.nms.v1_11_R1.entity.FakeEquipableEntityImpl;

import net.minecraft.server.v1_11_R1.EnumItemSlot;
import net.minecraft.server.v1_11_R1.ItemStack;
import net.minecraft.server.v1_11_R1.Packet;
import net.minecraft.server.v1_11_R1.PacketPlayOutEntityEquipment;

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
