/*
 * Wraps a mount packet built from the fake entity's server-side entity. It is created once in the
 * constructor, so every later send through WrappedPacket reuses the same packet.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_19_R4.packets;

import com.norsavo.phoenixcrates.lib.common.nms.v1_19_R4.entity.FakeEntityImpl;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.PacketPlayOutMount;

public class WrappedEntitySetPassengersPacket extends WrappedPacket {

    private final Packet<?> packet;

    public WrappedEntitySetPassengersPacket(FakeEntityImpl fakeEntity) {
        this.packet = new PacketPlayOutMount(fakeEntity.getNmsEntity());
    }

    @Override
    public Packet<?> getPacket() {
        return packet;
    }
}
