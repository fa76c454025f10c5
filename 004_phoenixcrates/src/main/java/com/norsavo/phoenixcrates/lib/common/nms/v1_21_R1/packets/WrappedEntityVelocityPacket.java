/*
 * Wraps a velocity packet created from the fake entity's server-side entity at construction. A
 * wrapper therefore reflects the entity as it was when built, not when sent.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_21_R1.packets;

import com.norsavo.phoenixcrates.lib.common.nms.v1_21_R1.entity.FakeEntityImpl;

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
