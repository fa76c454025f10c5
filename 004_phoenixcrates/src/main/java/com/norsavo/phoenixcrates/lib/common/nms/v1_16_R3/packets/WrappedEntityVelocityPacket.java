/*
 * Wraps a velocity packet holding the fake entity's current motion, captured at construction.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_16_R3.packets;

import com.norsavo.phoenixcrates.lib.common.nms.v1_16_R3.entity.FakeEntityImpl;

import net.minecraft.server.v1_16_R3.Packet;
import net.minecraft.server.v1_16_R3.PacketPlayOutEntityVelocity;

public class WrappedEntityVelocityPacket extends WrappedPacket {
    private final Packet<?> packet;

    public WrappedEntityVelocityPacket(FakeEntityImpl entity) {
        // The motion is read here, so later velocity changes need a new instance.
        this.packet = new PacketPlayOutEntityVelocity(entity.getNmsEntity());
    }

    @Override
    public Packet<?> getPacket() {
        return packet;
    }
}
