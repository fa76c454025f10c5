/*
 * Wraps a PacketPlayOutEntityEquipment for an equipable fake entity, pairing each EnumItemSlot
 * with an ItemStack in Mojang datafixers Pair objects. The packet is built once in the constructor
 * and returned by every getPacket call.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_18_R2.packets;

import com.mojang.datafixers.util.Pair;
import com.norsavo.phoenixcrates.lib.common.nms.v1_18_R2.entity.FakeEquipableEntityImpl;

import java.util.List;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.PacketPlayOutEntityEquipment;
import net.minecraft.world.entity.EnumItemSlot;
import net.minecraft.world.item.ItemStack;

public class WrappedSpawnEntityEquipmentPacket extends WrappedPacket {

    private final Packet<?> packet;

    public WrappedSpawnEntityEquipmentPacket(FakeEquipableEntityImpl entity, List<Pair<EnumItemSlot, ItemStack>> slots) {
        // Uses the value of ae() on the NMS handle and passes the slot list as given, so callers
        // choose which slots the packet carries.
        this.packet = new PacketPlayOutEntityEquipment(entity.getNmsEntity().ae(), slots);
    }

    @Override
    public Packet<?> getPacket() {
        return packet;
    }
}
