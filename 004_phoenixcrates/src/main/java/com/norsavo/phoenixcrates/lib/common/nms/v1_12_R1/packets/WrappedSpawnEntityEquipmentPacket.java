/*
 * Builds an equipment packet for one slot of an equipable fake. The id comes from the NMS entity,
 * and the item is passed on as given. prepareEquipmentPacket creates one of these for each slot
 * and never passes a null item.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_12_R1.packets;

import com.norsavo.phoenixcrates.lib.common.nms.v1_12_R1.entity.FakeEquipableEntityImpl;

import net.minecraft.server.v1_12_R1.EnumItemSlot;
import net.minecraft.server.v1_12_R1.ItemStack;
import net.minecraft.server.v1_12_R1.Packet;
import net.minecraft.server.v1_12_R1.PacketPlayOutEntityEquipment;

public class WrappedSpawnEntityEquipmentPacket extends WrappedPacket {
    
    private final Packet<?> packet;

    public WrappedSpawnEntityEquipmentPacket(FakeEquipableEntityImpl entity, EnumItemSlot slot, ItemStack itemstack) {
        packet = new PacketPlayOutEntityEquipment(entity.getNmsEntity().getId(), slot, itemstack);
    }

    @Override
    public Packet<?> getPacket() {
        return packet;
    }
}
