/*
 * Wraps a velocity packet built from the fake entity's NMS handle in the constructor; getPacket
 * returns that same instance on every call, including repeated sends to different players.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_19_R5.packets;

import com.norsavo.phoenixcrates.lib.common.nms.v1_19_R5.entity.FakeEntityImpl;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.PacketPlayOutEntityVelocity;

public class WrappedEntityVelocityPacket extends WrappedPacket {
    private final Packet<?> packet;

    public WrappedEntityVelocityPacket(FakeEntityImpl entity) {
        packet = new PacketPlayOutEntityVelocity(entity.getNmsEntity());
    }

    @Override
    public Packet<?> getPacket() {
        return packet;
    }
}
