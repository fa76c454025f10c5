/*
 * Wraps an NMS velocity packet built from the fake entity's NMS entity.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_19_R1.packets;

import com.norsavo.phoenixcrates.lib.common.nms.v1_19_R1.entity.FakeEntityImpl;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.PacketPlayOutEntityVelocity;

public class WrappedEntityVelocityPacket extends WrappedPacket {

    private final Packet<?> packet;

    /**
     * Built once at construction and then reused, so a later velocity change needs a new wrapper
     * before it can be sent.
     */
    public WrappedEntityVelocityPacket(FakeEntityImpl entity) {
        this.packet = new PacketPlayOutEntityVelocity(entity.getNmsEntity());
    }

    @Override
    public Packet<?> getPacket() {
        return this.packet;
    }
}
