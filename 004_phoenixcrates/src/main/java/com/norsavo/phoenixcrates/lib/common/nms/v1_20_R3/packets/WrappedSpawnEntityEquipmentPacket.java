/*
 * Wraps an equipment packet for an equipable fake entity, passing the caller's slot and item pairs
 * through unchanged. The id comes from ah(), the call FakeEntityImpl.getId uses, and the packet is
 * built once in the constructor.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_20_R3.packets;

import com.mojang.datafixers.util.Pair;
import com.norsavo.phoenixcrates.lib.common.nms.v1_20_R3.entity.FakeEquipableEntityImpl;

import java.util.List;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.PacketPlayOutEntityEquipment;
import net.minecraft.world.entity.EnumItemSlot;
import net.minecraft.world.item.ItemStack;

public class WrappedSpawnEntityEquipmentPacket extends WrappedPacket {

    private final Packet<?> packet;

    public WrappedSpawnEntityEquipmentPacket(FakeEquipableEntityImpl entity, List<Pair<EnumItemSlot, ItemStack>> items) {
        this.packet = new PacketPlayOutEntityEquipment(entity.getNmsEntity().ah(), items);
    }

    @Override
    public Packet<?> getPacket() {
        return packet;
    }
}
