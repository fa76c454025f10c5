/*
 * Wraps an entity-status packet that carries the given event byte for a fake entity's server
 * entity; the packet is built once in the constructor and reused on every send.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_16_R2.packets;

import com.norsavo.phoenixcrates.lib.common.nms.v1_16_R2.entity.FakeEntityImpl;

import net.minecraft.server.v1_16_R2.Packet;
import net.minecraft.server.v1_16_R2.PacketPlayOutEntityStatus;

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
