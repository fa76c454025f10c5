/*
 * Wraps a velocity packet for a fake entity, built once from the underlying server entity in the
 * constructor and returned unchanged afterwards.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_21_R4.packets;

import com.norsavo.phoenixcrates.lib.common.nms.v1_21_R4.entity.FakeEntityImpl;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.PacketPlayOutEntityVelocity;

public class WrappedEntityVelocityPacket extends WrappedPacket {

    private final Packet<?> packet;

    public WrappedEntityVelocityPacket(FakeEntityImpl entity) {
        // Set the velocity on the entity before constructing, as the packet is made only here.
        this.packet = new PacketPlayOutEntityVelocity(entity.getNmsEntity());
    }

    @Override
    public Packet<?> getPacket() {
        return packet;
    }
}
