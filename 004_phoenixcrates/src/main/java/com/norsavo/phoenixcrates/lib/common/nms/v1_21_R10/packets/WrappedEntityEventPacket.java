/*
 * Wraps an entity status packet for a fake entity's NMS entity, carrying a caller-chosen event
 * byte. The packet is created once in the constructor and returned as is on each getPacket call.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_21_R10.packets;

import com.norsavo.phoenixcrates.lib.common.nms.v1_21_R10.entity.FakeEntityImpl;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.PacketPlayOutEntityStatus;

public class WrappedEntityEventPacket extends WrappedPacket {
    private final Packet<?> packet;

    public WrappedEntityEventPacket(FakeEntityImpl entity, byte event) {
        packet = new PacketPlayOutEntityStatus(entity.getNmsEntity(), event);
    }

    @Override
    public Packet<?> getPacket() {
        return packet;
    }
}
