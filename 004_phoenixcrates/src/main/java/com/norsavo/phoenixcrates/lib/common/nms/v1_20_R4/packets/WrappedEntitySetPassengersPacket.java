/*
 * Wraps a mount packet built from the entity's underlying server entity at construction, so it
 * holds that moment's state. getPacket returns the stored instance.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_20_R4.packets;

import com.norsavo.phoenixcrates.lib.common.nms.v1_20_R4.entity.FakeEntityImpl;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.PacketPlayOutMount;

public class WrappedEntitySetPassengersPacket extends WrappedPacket {
    private final Packet<?> packet;

    public WrappedEntitySetPassengersPacket(FakeEntityImpl entity) {
        packet = new PacketPlayOutMount(entity.getNmsEntity());
    }

    @Override
    public Packet<?> getPacket() {
        return packet;
    }
}
