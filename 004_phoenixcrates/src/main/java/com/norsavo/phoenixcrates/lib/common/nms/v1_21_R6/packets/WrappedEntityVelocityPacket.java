/*
 * Wraps a velocity packet built once in the constructor from the fake entity's NMS entity;
 * getPacket() returns that single instance.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_21_R6.packets;

import com.norsavo.phoenixcrates.lib.common.nms.v1_21_R6.entity.FakeEntityImpl;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.PacketPlayOutEntityVelocity;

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
