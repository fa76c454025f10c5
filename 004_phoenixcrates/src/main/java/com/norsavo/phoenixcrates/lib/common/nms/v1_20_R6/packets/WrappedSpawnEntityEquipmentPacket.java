/*
 * Wraps the server equipment packet that shows items in slots on one equipable fake entity, built
 * once at construction.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_20_R6.packets;

import com.mojang.datafixers.util.Pair;
import com.norsavo.phoenixcrates.lib.common.nms.v1_20_R6.entity.FakeEquipableEntityImpl;

import java.util.List;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.PacketPlayOutEntityEquipment;
import net.minecraft.world.entity.EnumItemSlot;
import net.minecraft.world.item.ItemStack;

public class WrappedSpawnEntityEquipmentPacket extends WrappedPacket {

    private final Packet<?> packet;

    /**
     * The entity id comes from al() on the server-side entity, and the slot and item pairs go to
     * the packet as given, in list order.
     */
    public WrappedSpawnEntityEquipmentPacket(FakeEquipableEntityImpl entity, List<Pair<EnumItemSlot, ItemStack>> items) {
        packet = new PacketPlayOutEntityEquipment(entity.getNmsEntity().al(), items);
    }

    @Override
    public Packet<?> getPacket() {
        return packet;
    }
}
