/*
 * Wraps a velocity packet made from the fake entity's NMS entity. Because it is built in the
 * constructor, a velocity changed afterwards is only sent by creating a fresh wrapper.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_21_R3.packets;

import com.norsavo.phoenixcrates.lib.common.nms.v1_21_R3.entity.FakeEntityImpl;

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
