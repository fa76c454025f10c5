/*
 * Wraps an equipment packet that carries the given slot and item pairs for an equipable fake
 * entity. The entity id comes from ah on the server entity, not from getId, and the list reaches
 * the packet exactly as passed.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_19_R4.packets;

import com.mojang.datafixers.util.Pair;
import com.norsavo.phoenixcrates.lib.common.nms.v1_19_R4.entity.FakeEquipableEntityImpl;

import java.util.List;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.PacketPlayOutEntityEquipment;
import net.minecraft.world.entity.EnumItemSlot;
import net.minecraft.world.item.ItemStack;

public class WrappedSpawnEntityEquipmentPacket extends WrappedPacket {

    private final Packet<?> packet;

    public WrappedSpawnEntityEquipmentPacket(FakeEquipableEntityImpl fakeEntity, List<Pair<EnumItemSlot, ItemStack>> equipment) {
        this.packet = new PacketPlayOutEntityEquipment(fakeEntity.getNmsEntity().ah(), equipment);
    }

    @Override
    public Packet<?> getPacket() {
        return packet;
    }
}
