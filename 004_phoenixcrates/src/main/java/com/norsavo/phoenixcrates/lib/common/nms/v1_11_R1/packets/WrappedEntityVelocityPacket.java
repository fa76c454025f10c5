/*
 * Wraps a velocity packet built from a fake entity's NMS entity and its motion fields. The packet
 * is created once in the constructor, and every send returns that same instance.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_11_R1.packets;

import com.norsavo.phoenixcrates.lib.common.nms.v1_11_R1.entity.FakeEntityImpl;

import net.minecraft.server.v1_11_R1.Packet;
import net.minecraft.server.v1_11_R1.PacketPlayOutEntityVelocity;

public class WrappedEntityVelocityPacket extends WrappedPacket {

    private final Packet<?> packet;

    public WrappedEntityVelocityPacket(final FakeEntityImpl entity) {
        this.packet = new PacketPlayOutEntityVelocity(entity.getNmsEntity());
    }

    @Override
    public Packet<?> getPacket() {
        return this.packet;
    }
}
