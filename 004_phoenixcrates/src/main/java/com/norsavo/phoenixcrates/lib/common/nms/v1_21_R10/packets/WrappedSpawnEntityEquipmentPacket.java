/*
 * Wraps an equipment packet for an equipable fake entity. The slot and item pairs are supplied by
 * the caller, so the caller decides which slots the packet covers; the packet is built once and
 * reused.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_21_R10.packets;

import com.mojang.datafixers.util.Pair;
import com.norsavo.phoenixcrates.lib.common.nms.v1_21_R10.entity.FakeEquipableEntityImpl;

import java.util.List;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.PacketPlayOutEntityEquipment;
import net.minecraft.world.entity.EnumItemSlot;
import net.minecraft.world.item.ItemStack;

public class WrappedSpawnEntityEquipmentPacket extends WrappedPacket {

    private final Packet<?> packet;

    public WrappedSpawnEntityEquipmentPacket(FakeEquipableEntityImpl entity, List<Pair<EnumItemSlot, ItemStack>> items) {
        // The first argument is az() of the NMS entity, and the items list is passed straight to
        // the packet constructor.
        packet = new PacketPlayOutEntityEquipment(entity.getNmsEntity().az(), items);
    }

    @Override
    public Packet<?> getPacket() {
        return this.packet;
    }
}
