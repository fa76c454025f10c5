/*
 * Builds an equipment packet from the given slot/item pairs, addressed by the value af() returns
 * on the entity's NMS entity. In the shown code the list comes from
 * FakeEquipableEntityImpl.prepareEquipmentPacket and holds one pair for each slot. The packet is
 * built once, in the constructor.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_20_R2.packets;

import com.mojang.datafixers.util.Pair;
import com.norsavo.phoenixcrates.lib.common.nms.v1_20_R2.entity.FakeEquipableEntityImpl;

import java.util.List;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.PacketPlayOutEntityEquipment;
import net.minecraft.world.entity.EnumItemSlot;
import net.minecraft.world.item.ItemStack;

public class WrappedSpawnEntityEquipmentPacket extends WrappedPacket {
    private final Packet<?> packet;

    public WrappedSpawnEntityEquipmentPacket(FakeEquipableEntityImpl entity, List<Pair<EnumItemSlot, ItemStack>> items) {
        this.packet = new PacketPlayOutEntityEquipment(entity.getNmsEntity().af(), items);
    }

    @Override
    public Packet<?> getPacket() {
        return packet;
    }
}
