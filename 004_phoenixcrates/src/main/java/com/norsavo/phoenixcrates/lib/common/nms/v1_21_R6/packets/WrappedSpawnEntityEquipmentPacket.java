/*
 * Builds an equipment packet for an equipable fake entity from a list of slot and item pairs
 * supplied by the caller; it is created once in the constructor and returned unchanged by
 * getPacket().
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_21_R6.packets;

import com.mojang.datafixers.util.Pair;
import com.norsavo.phoenixcrates.lib.common.nms.v1_21_R6.entity.FakeEquipableEntityImpl;

import java.util.List;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.PacketPlayOutEntityEquipment;
import net.minecraft.world.entity.EnumItemSlot;
import net.minecraft.world.item.ItemStack;

public class WrappedSpawnEntityEquipmentPacket extends WrappedPacket {

    private final Packet<?> packet;

    public WrappedSpawnEntityEquipmentPacket(FakeEquipableEntityImpl entity, List<Pair<EnumItemSlot, ItemStack>> items) {
        // The list is passed into the packet as given, and the entity is identified by its NMS
        // entity's ar() value rather than by the wrapper.
        this.packet = new PacketPlayOutEntityEquipment(entity.getNmsEntity().ar(), items);
    }

    @Override
    public Packet<?> getPacket() {
        return packet;
    }

}
