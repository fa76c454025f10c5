/*
 * Builds an equipment packet for an equipable fake entity from a caller-supplied list of slot and
 * item pairs, once at construction, and getPacket returns that stored packet on every call.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_21_R9.packets;

import com.mojang.datafixers.util.Pair;
import com.norsavo.phoenixcrates.lib.common.nms.v1_21_R9.entity.FakeEquipableEntityImpl;

import java.util.List;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.PacketPlayOutEntityEquipment;
import net.minecraft.world.entity.EnumItemSlot;
import net.minecraft.world.item.ItemStack;

public class WrappedSpawnEntityEquipmentPacket extends WrappedPacket {

    private final Packet<?> packet;

    public WrappedSpawnEntityEquipmentPacket(FakeEquipableEntityImpl entity, List<Pair<EnumItemSlot, ItemStack>> items) {
        // The first argument comes from az() on the server entity, the same call the spawn packet
        // uses for its first argument.
        packet = new PacketPlayOutEntityEquipment(entity.getNmsEntity().az(), items);
    }

    @Override
    public Packet<?> getPacket() {
        return packet;
    }
}
