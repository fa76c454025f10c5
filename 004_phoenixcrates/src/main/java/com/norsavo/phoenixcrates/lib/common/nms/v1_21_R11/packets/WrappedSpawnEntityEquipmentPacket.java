/*
 * Wraps an equipment packet for an equipable fake entity. The slot and item pairs go through
 * unchanged, together with the NMS object's aA() value. Unlike the other wrappers, it accepts only
 * FakeEquipableEntityImpl. The packet is built once and returned by getPacket.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_21_R11.packets;

import com.mojang.datafixers.util.Pair;
import com.norsavo.phoenixcrates.lib.common.nms.v1_21_R11.entity.FakeEquipableEntityImpl;

import java.util.List;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.PacketPlayOutEntityEquipment;
import net.minecraft.world.entity.EnumItemSlot;
import net.minecraft.world.item.ItemStack;

public class WrappedSpawnEntityEquipmentPacket extends WrappedPacket {

    private final Packet<?> packet;

    public WrappedSpawnEntityEquipmentPacket(FakeEquipableEntityImpl entity, List<Pair<EnumItemSlot, ItemStack>> items) {
        this.packet = new PacketPlayOutEntityEquipment(entity.getNmsEntity().aA(), items);
    }

    @Override
    public Packet<?> getPacket() {
        return this.packet;
    }

}
