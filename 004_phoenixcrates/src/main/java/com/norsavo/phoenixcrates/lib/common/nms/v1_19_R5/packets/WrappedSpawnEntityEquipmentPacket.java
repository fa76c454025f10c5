/*
 * Wraps an equipment packet for an equipable fake entity, passing the slot and item pairs through
 * as given; prepareEquipmentPacket supplies one pair for every slot.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_19_R5.packets;

import com.mojang.datafixers.util.Pair;
import com.norsavo.phoenixcrates.lib.common.nms.v1_19_R5.entity.FakeEquipableEntityImpl;

import java.util.List;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.PacketPlayOutEntityEquipment;
import net.minecraft.world.entity.EnumItemSlot;
import net.minecraft.world.item.ItemStack;

public class WrappedSpawnEntityEquipmentPacket extends WrappedPacket {
    private final Packet<?> packet;

    public WrappedSpawnEntityEquipmentPacket(FakeEquipableEntityImpl entity,
            List<Pair<EnumItemSlot, ItemStack>> items) {
        // The entity is identified by af() on its NMS handle rather than by getId() as in the
        // other wrappers.
        packet = new PacketPlayOutEntityEquipment(entity.getNmsEntity().af(), items);
    }

    @Override
    public Packet<?> getPacket() {
        return packet;
    }
}
