/*
 * Wraps a velocity packet for one fake entity. It is created once from the NMS entity in the
 * constructor and returned unchanged by every getPacket call.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_15_R1.packets;

import com.norsavo.phoenixcrates.lib.common.nms.v1_15_R1.entity.FakeEntityImpl;

import net.minecraft.server.v1_15_R1.Packet;
import net.minecraft.server.v1_15_R1.PacketPlayOutEntityVelocity;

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
