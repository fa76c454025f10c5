/*
 * Wraps the server velocity packet for one fake entity and captures the server-side entity's
 * motion at construction. Later velocity changes need a new wrapper.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_20_R6.packets;

import com.norsavo.phoenixcrates.lib.common.nms.v1_20_R6.entity.FakeEntityImpl;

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
