/*
 * Wraps a PacketPlayOutMount built from one fake entity's server entity and exposes it through
 * WrappedPacket.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_21_R7.packets;

import com.norsavo.phoenixcrates.lib.common.nms.v1_21_R7.entity.FakeEntityImpl;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.PacketPlayOutMount;

public class WrappedEntitySetPassengersPacket extends WrappedPacket {

    private final Packet<?> packet;

    public WrappedEntitySetPassengersPacket(FakeEntityImpl fakeEntity) {
        // The packet is created eagerly in the constructor, and each getPacket call returns that
        // one instance.
        this.packet = new PacketPlayOutMount(fakeEntity.getNmsEntity());
    }

    @Override
    public Packet<?> getPacket() {
        return this.packet;
    }
}
