/*
 * Wraps a PacketPlayOutEntityVelocity built from the fake entity's NMS entity at construction
 * time. getPacket returns that single instance on every call rather than rebuilding it.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_21_R10.packets;

import com.norsavo.phoenixcrates.lib.common.nms.v1_21_R10.entity.FakeEntityImpl;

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
