/*
 * Builds a velocity packet from the fake entity's NMS entity once, at construction. getPacket
 * returns that same instance every time, so a fresh wrapper is needed to send a packet built from
 * later entity state.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_20_R2.packets;

import com.norsavo.phoenixcrates.lib.common.nms.v1_20_R2.entity.FakeEntityImpl;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.PacketPlayOutEntityVelocity;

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
