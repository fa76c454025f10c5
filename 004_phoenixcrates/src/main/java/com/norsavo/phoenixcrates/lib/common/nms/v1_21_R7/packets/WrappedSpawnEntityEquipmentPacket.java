/*
 * Wraps a PacketPlayOutEntityEquipment that sends a caller-supplied list of slot and item pairs
 * for an equipable fake entity.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_21_R7.packets;

import com.mojang.datafixers.util.Pair;
import com.norsavo.phoenixcrates.lib.common.nms.v1_21_R7.entity.FakeEquipableEntityImpl;

import java.util.List;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.PacketPlayOutEntityEquipment;
import net.minecraft.world.entity.EnumItemSlot;
import net.minecraft.world.item.ItemStack;

public class WrappedSpawnEntityEquipmentPacket extends WrappedPacket {

    private final Packet<?> packet;

    public WrappedSpawnEntityEquipmentPacket(FakeEquipableEntityImpl fakeEntity, List<Pair<EnumItemSlot, ItemStack>> items) {
        // The entity id is taken from ar() on the server entity, not from getId(). The items list
        // goes to the packet exactly as given.
        this.packet = new PacketPlayOutEntityEquipment(fakeEntity.getNmsEntity().ar(), items);
    }

    @Override
    public Packet<?> getPacket() {
        return this.packet;
    }
}
