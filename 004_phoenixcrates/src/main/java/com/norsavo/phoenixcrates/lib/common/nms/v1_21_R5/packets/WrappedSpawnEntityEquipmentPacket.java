/*
 * Wraps an equipment packet for an equipable fake entity. The id comes from ao() on its NMS
 * entity, and the slot-to-item pairs are passed on exactly as the caller gave them. The packet is
 * made once, in the constructor.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_21_R5.packets;

import com.mojang.datafixers.util.Pair;
import com.norsavo.phoenixcrates.lib.common.nms.v1_21_R5.entity.FakeEquipableEntityImpl;

import java.util.List;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.PacketPlayOutEntityEquipment;
import net.minecraft.world.entity.EnumItemSlot;
import net.minecraft.world.item.ItemStack;

public class WrappedSpawnEntityEquipmentPacket extends WrappedPacket {

    private final Packet<?> packet;

    public WrappedSpawnEntityEquipmentPacket(FakeEquipableEntityImpl entity, List<Pair<EnumItemSlot, ItemStack>> items) {
        this.packet = new PacketPlayOutEntityEquipment(entity.getNmsEntity().ao(), items);
    }

    @Override
    public Packet<?> getPacket() {
        return packet;
    }
}
