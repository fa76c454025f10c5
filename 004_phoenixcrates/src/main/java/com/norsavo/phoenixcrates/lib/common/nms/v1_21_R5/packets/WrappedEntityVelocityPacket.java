/*
 * Wraps a velocity packet made from the fake entity's NMS entity when the wrapper is constructed;
 * each getPacket call returns that one instance rather than building a new one.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_21_R5.packets;

import com.norsavo.phoenixcrates.lib.common.nms.v1_21_R5.entity.FakeEntityImpl;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.PacketPlayOutEntityVelocity;

@SuppressWarnings("rawtypes")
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
