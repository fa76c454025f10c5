/*
 * Builds a velocity packet from the fake entity's server entity, using its motion at construction.
 * The packet is made once and reused on every send, so a new velocity needs a new wrapper.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_20_R2.entity.packets;

import com.norsavo.phoenixcrates.lib.common.nms.v1_20_R2.entity.FakeEntityImpl;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.PacketPlayOutEntityVelocity;

public class WrappedEntityVelocityPacket extends WrappedPacket {
    private final Packet<?> packet;

    public WrappedEntityVelocityPacket(FakeEntityImpl fakeEntity) {
        this.packet = new PacketPlayOutEntityVelocity(fakeEntity.getNmsEntity());
    }

    @Override
    public Packet<?> getPacket() {
        return packet;
    }
}
