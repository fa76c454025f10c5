/*
 * Builds an equipment packet for a fake equipable entity from its NMS entity's id and a list of
 * slot-and-item pairs, one pair per slot to show. The packet is made once, in the constructor, and
 * getPacket returns it every time.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_17_R1.packets;

import com.mojang.datafixers.util.Pair;
import com.norsavo.phoenixcrates.lib.common.nms.v1_17_R1.entity.FakeEquipableEntityImpl;

import java.util.List;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.PacketPlayOutEntityEquipment;
import net.minecraft.world.entity.EnumItemSlot;
import net.minecraft.world.item.ItemStack;

public class WrappedSpawnEntityEquipmentPacket extends WrappedPacket {

    private final Packet<?> packet;

    public WrappedSpawnEntityEquipmentPacket(FakeEquipableEntityImpl entity, List<Pair<EnumItemSlot, ItemStack>> items) {
        packet = new PacketPlayOutEntityEquipment(entity.getNmsEntity().getId(), items);
    }

    @Override
    public Packet<?> getPacket() {
        return packet;
    }

}
