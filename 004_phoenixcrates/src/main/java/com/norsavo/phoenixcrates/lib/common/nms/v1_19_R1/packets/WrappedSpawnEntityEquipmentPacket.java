/*
 * Wraps an NMS equipment packet for an equipable fake entity, pairing each slot with its item
 * stack.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_19_R1.packets;

import com.mojang.datafixers.util.Pair;
import com.norsavo.phoenixcrates.lib.common.nms.v1_19_R1.entity.FakeEquipableEntityImpl;

import java.util.List;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.PacketPlayOutEntityEquipment;
import net.minecraft.world.entity.EnumItemSlot;
import net.minecraft.world.item.ItemStack;

public class WrappedSpawnEntityEquipmentPacket extends WrappedPacket {

    private final Packet<?> packet;

    /**
     * The entity id comes from ae() on the NMS entity, and the items list is passed through as
     * given, with one pair per slot when it comes from prepareEquipmentPacket.
     */
    public WrappedSpawnEntityEquipmentPacket(FakeEquipableEntityImpl entity, List<Pair<EnumItemSlot, ItemStack>> items) {
        this.packet = new PacketPlayOutEntityEquipment(entity.getNmsEntity().ae(), items);
    }

    @Override
    public Packet<?> getPacket() {
        return this.packet;
    }
}
