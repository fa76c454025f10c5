/*
 * Builds an equipment packet once from the value of the server entity's ae() and the given list of
 * slot and item pairs. It returns that same instance from every getPacket call, and the list is
 * passed as given, so callers choose which slots appear.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_19_R2.packets;

import com.mojang.datafixers.util.Pair;
import com.norsavo.phoenixcrates.lib.common.nms.v1_19_R2.entity.FakeEquipableEntityImpl;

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
