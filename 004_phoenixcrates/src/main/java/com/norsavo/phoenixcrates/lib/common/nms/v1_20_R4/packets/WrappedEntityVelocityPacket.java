/*
 * Wraps a velocity packet built from the entity's underlying server entity at construction.
 * getPacket returns that same instance, so it carries the state of that moment.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_20_R4.packets;

import com.norsavo.phoenixcrates.lib.common.nms.v1_20_R4.entity.FakeEntityImpl;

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
