/*
 * Wraps an equipment packet for an equipable fake entity; the slots and items sent come from the
 * caller's list rather than from the entity, and the packet is built once.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_21_R4.packets;

import com.mojang.datafixers.util.Pair;
import com.norsavo.phoenixcrates.lib.common.nms.v1_21_R4.entity.FakeEquipableEntityImpl;

import java.util.List;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.PacketPlayOutEntityEquipment;
import net.minecraft.world.entity.EnumItemSlot;
import net.minecraft.world.item.ItemStack;

public class WrappedSpawnEntityEquipmentPacket extends WrappedPacket {
    private final Packet<?> packet;
    public WrappedSpawnEntityEquipmentPacket(FakeEquipableEntityImpl entity, List<Pair<EnumItemSlot, ItemStack>> items) {
        // Only the first argument is read from the entity, via ar(); the caller decides which slot
        // and item pairs appear, and an empty list yields a packet with no entries.
        this.packet = new PacketPlayOutEntityEquipment(entity.getNmsEntity().ar(), items);
    }
    @Override
    public Packet<?> getPacket() {
        return packet;
    }
}
