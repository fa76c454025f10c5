/*
 * Wraps an entity equipment packet for a fake equipable entity, with the slot and item pairs
 * passed as given. FakeEquipableEntityImpl.prepareEquipmentPacket fills that list with every slot.
 * The first argument comes from ae() on the NMS object, not from getId() as in the other wrappers.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_18_R1.packets;

import com.mojang.datafixers.util.Pair;
import com.norsavo.phoenixcrates.lib.common.nms.v1_18_R1.entity.FakeEquipableEntityImpl;

import java.util.List;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.PacketPlayOutEntityEquipment;
import net.minecraft.world.entity.EnumItemSlot;
import net.minecraft.world.item.ItemStack;

public class WrappedSpawnEntityEquipmentPacket extends WrappedPacket {
    private final Packet<?> packet;

    public WrappedSpawnEntityEquipmentPacket(FakeEquipableEntityImpl entity, List<Pair<EnumItemSlot, ItemStack>> items) {
        this.packet = new PacketPlayOutEntityEquipment(entity.getNmsEntity().ae(), items);
    }

    @Override
    public Packet<?> getPacket() {
        return packet;
    }
}
