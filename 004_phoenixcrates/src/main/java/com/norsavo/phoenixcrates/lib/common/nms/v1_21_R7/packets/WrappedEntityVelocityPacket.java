/*
 * Wraps a PacketPlayOutEntityVelocity built from one fake entity's server entity for sending
 * through WrappedPacket.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_21_R7.packets;

import com.norsavo.phoenixcrates.lib.common.nms.v1_21_R7.entity.FakeEntityImpl;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.PacketPlayOutEntityVelocity;

public class WrappedEntityVelocityPacket extends WrappedPacket {

    private final Packet<?> packet;

    public WrappedEntityVelocityPacket(FakeEntityImpl fakeEntity) {
        // The packet is created once here, and every getPacket call returns that instance.
        this.packet = new PacketPlayOutEntityVelocity(fakeEntity.getNmsEntity());
    }

    @Override
    public Packet<?> getPacket() {
        return this.packet;
    }
}
