/*
 * Wraps a velocity packet taken from the fake entity's server entity. It is built in the
 * constructor, and the same packet object is sent every time.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_16_R1.packets;

import com.norsavo.phoenixcrates.lib.common.nms.v1_16_R1.entity.FakeEntityImpl;

import net.minecraft.server.v1_16_R1.Packet;
import net.minecraft.server.v1_16_R1.PacketPlayOutEntityVelocity;

public class WrappedEntityVelocityPacket extends WrappedPacket {
    private final Packet<?> packet;

    public WrappedEntityVelocityPacket(FakeEntityImpl entity){
        this.packet = new PacketPlayOutEntityVelocity(entity.getNmsEntity());
    }

    @Override
    public Packet<?> getPacket() {
        return packet;
    }
}
