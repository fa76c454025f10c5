/*
 * Wraps a velocity packet built from the fake entity's NMS object in the constructor. getPacket
 * returns the one stored packet and never rebuilds it.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_21_R11.packets;

import com.norsavo.phoenixcrates.lib.common.nms.v1_21_R11.entity.FakeEntityImpl;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.PacketPlayOutEntityVelocity;

public class WrappedEntityVelocityPacket extends WrappedPacket {

    private final Packet<?> packet;

    public WrappedEntityVelocityPacket(FakeEntityImpl entity) {
        this.packet = new PacketPlayOutEntityVelocity(entity.getNmsEntity());
    }

    @Override
    public Packet<?> getPacket() {
        return this.packet;
    }

}
