/*
 * Wraps a v1_9_R2 velocity packet for a fake entity. The packet is taken from its NMS entity's
 * motion when the wrapper is constructed, and the same packet object is reused for every send.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_9_R2.packets;

import com.norsavo.phoenixcrates.lib.common.nms.v1_9_R2.entity.FakeEntityImpl;

import net.minecraft.server.v1_9_R2.Packet;
import net.minecraft.server.v1_9_R2.PacketPlayOutEntityVelocity;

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
