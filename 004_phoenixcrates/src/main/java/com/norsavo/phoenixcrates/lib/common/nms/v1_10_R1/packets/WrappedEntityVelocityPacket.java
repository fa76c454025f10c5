/*
 * Wraps a velocity packet built from the NMS entity's current motion; the values are read in the
 * constructor, so later motion changes need a new wrapper.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_10_R1.packets;

import com.norsavo.phoenixcrates.lib.common.nms.v1_10_R1.entity.FakeEntityImpl;

import net.minecraft.server.v1_10_R1.Packet;
import net.minecraft.server.v1_10_R1.PacketPlayOutEntityVelocity;

public class WrappedEntityVelocityPacket extends WrappedPacket{

    private final Packet<?> packet;

    public WrappedEntityVelocityPacket(FakeEntityImpl entity) {
        this.packet = new PacketPlayOutEntityVelocity(entity.getNmsEntity());
    }

    @Override
    public Packet<?> getPacket() {
        return packet;
    }
}
