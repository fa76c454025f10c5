/*
 * Wraps an equipment packet for an equipable fake entity. It is built from a value read off its
 * server-side entity and the caller's list of slot and item pairs. The packet is created once in
 * the constructor, and getPacket returns it unchanged.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_21_R1.packets;

import com.mojang.datafixers.util.Pair;
import com.norsavo.phoenixcrates.lib.common.nms.v1_21_R1.entity.FakeEquipableEntityImpl;

import java.util.List;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.PacketPlayOutEntityEquipment;
import net.minecraft.world.entity.EnumItemSlot;
import net.minecraft.world.item.ItemStack;

public class WrappedSpawnEntityEquipmentPacket extends WrappedPacket {

    private final Packet<?> packet;

    public WrappedSpawnEntityEquipmentPacket(FakeEquipableEntityImpl entity, List<Pair<EnumItemSlot,ItemStack>> items) {
        packet = new PacketPlayOutEntityEquipment(entity.getNmsEntity().an(), items);
    }

    @Override
    public Packet<?> getPacket() {
        return packet;
    }
}
