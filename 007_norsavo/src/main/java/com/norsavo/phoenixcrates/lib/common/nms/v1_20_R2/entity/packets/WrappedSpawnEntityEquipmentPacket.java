/*
 * Builds an equipment packet that shows the given items in the given slots of the fake equipable
 * entity. The slot list goes to the packet's constructor together with af() from the server
 * entity. The packet is built once and reused on each send.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_20_R2.entity.packets;

import com.mojang.datafixers.util.Pair;
import com.norsavo.phoenixcrates.lib.common.nms.v1_20_R2.entity.FakeEquipableEntityImpl;

import java.util.List;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.PacketPlayOutEntityEquipment;
import net.minecraft.world.entity.EnumItemSlot;
import net.minecraft.world.item.ItemStack;

public class WrappedSpawnEntityEquipmentPacket extends WrappedPacket {

    private final Packet<?> packet;

    public WrappedSpawnEntityEquipmentPacket(FakeEquipableEntityImpl entity, List<Pair<EnumItemSlot, ItemStack>> slots) {
        packet = new PacketPlayOutEntityEquipment(entity.getNmsEntity().af(), slots);
    }

    @Override
    public Packet<?> getPacket() {
        return this.packet;
    }
}
