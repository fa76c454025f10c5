/*
 * Wraps an equipment packet that shows the given slot-to-item pairs on an equipable fake entity.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_21_R2.packets;

import com.mojang.datafixers.util.Pair;
import com.norsavo.phoenixcrates.lib.common.nms.v1_21_R2.entity.FakeEquipableEntityImpl;

import java.util.List;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.PacketPlayOutEntityEquipment;
import net.minecraft.world.entity.EnumItemSlot;
import net.minecraft.world.item.ItemStack;

public class WrappedSpawnEntityEquipmentPacket extends WrappedPacket {

    private final Packet<?> packet;

    /**
     * The id is taken from an() on the server entity. The slots list goes to the packet as given,
     * with no filtering or check here.
     */
    public WrappedSpawnEntityEquipmentPacket(FakeEquipableEntityImpl entity, List<Pair<EnumItemSlot, ItemStack>> slots) {
        this.packet = new PacketPlayOutEntityEquipment(entity.getNmsEntity().an(), slots);
    }

    @Override
    public Packet<?> getPacket() {
        return this.packet;
    }
}
