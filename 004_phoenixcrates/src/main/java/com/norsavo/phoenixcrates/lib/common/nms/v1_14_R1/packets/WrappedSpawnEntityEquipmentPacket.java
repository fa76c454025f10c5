/*
 * Wraps an equipment packet for a single slot of an equipable fake entity, using the id of its
 * server entity. FakeEquipableEntityImpl builds one of these per slot and bundles them, since each
 * instance covers only its own slot.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_14_R1.packets;

import com.norsavo.phoenixcrates.lib.common.nms.v1_14_R1.entity.FakeEquipableEntityImpl;

import net.minecraft.server.v1_14_R1.EnumItemSlot;
import net.minecraft.server.v1_14_R1.ItemStack;
import net.minecraft.server.v1_14_R1.Packet;
import net.minecraft.server.v1_14_R1.PacketPlayOutEntityEquipment;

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
