/*
 * Wraps a velocity packet built from the fake entity's server entity, carrying its motion; it is
 * created once and the same instance is returned on each getPacket call.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_14_R1.packets;

import com.norsavo.phoenixcrates.lib.common.nms.v1_14_R1.entity.FakeEntityImpl;

import net.minecraft.server.v1_14_R1.Packet;
import net.minecraft.server.v1_14_R1.PacketPlayOutEntityVelocity;

public class WrappedEntityVelocityPacket extends WrappedPacket {

    private final Packet<?> packet;

    public WrappedEntityVelocityPacket(FakeEntityImpl entity) {
        this.packet = new PacketPlayOutEntityVelocity(entity.getNmsEntity());
    }

    @Override
    public Packet<?> getPacket() {
        return packet;
    }
}
