/*
 * Wraps a PacketPlayOutEntityEquipment keyed by the value ae() returns on the entity's NMS entity.
 * The slot and item pairs are passed exactly as the caller built them, so their order and contents
 * come from the caller.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_19_R3.packets;

import com.mojang.datafixers.util.Pair;
import com.norsavo.phoenixcrates.lib.common.nms.v1_19_R3.entity.FakeEquipableEntityImpl;

import java.util.List;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.PacketPlayOutEntityEquipment;
import net.minecraft.world.entity.EnumItemSlot;
import net.minecraft.world.item.ItemStack;

public class WrappedSpawnEntityEquipmentPacket extends WrappedPacket {

    private final Packet<?> packet;

    public WrappedSpawnEntityEquipmentPacket(FakeEquipableEntityImpl entity,
                                             List<Pair<EnumItemSlot, ItemStack>> items) {
        this.packet = new PacketPlayOutEntityEquipment(entity.getNmsEntity().ae(), items);
    }

    @Override
    public Packet<?> getPacket() {
        return packet;
    }
}
