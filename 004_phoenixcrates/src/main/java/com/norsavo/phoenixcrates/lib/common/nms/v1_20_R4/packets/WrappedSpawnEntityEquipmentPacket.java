/*
 * Wraps an equipment packet for the given entity and slot and item pairs, built once at
 * construction and returned unchanged by getPacket.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_20_R4.packets;

import com.mojang.datafixers.util.Pair;
import com.norsavo.phoenixcrates.lib.common.nms.v1_20_R4.entity.FakeEquipableEntityImpl;

import java.util.List;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.PacketPlayOutEntityEquipment;
import net.minecraft.world.entity.EnumItemSlot;
import net.minecraft.world.item.ItemStack;

public class WrappedSpawnEntityEquipmentPacket extends WrappedPacket {
    private final Packet<?> packet;

    public WrappedSpawnEntityEquipmentPacket(FakeEquipableEntityImpl entity, List<Pair<EnumItemSlot, ItemStack>> items) {
        // The items list goes to the packet as passed, and the first argument is whatever aj() on
        // the underlying entity gives.
        packet = new PacketPlayOutEntityEquipment(entity.getNmsEntity().aj(), items);
    }

    @Override
    public Packet<?> getPacket() {
        return packet;
    }
}
