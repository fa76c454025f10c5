/*
 * Wraps an entity status packet that carries one byte value for the fake entity, built once at
 * construction.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_16_R3.packets;

import com.norsavo.phoenixcrates.lib.common.nms.v1_16_R3.entity.FakeEntityImpl;

import net.minecraft.server.v1_16_R3.Packet;
import net.minecraft.server.v1_16_R3.PacketPlayOutEntityStatus;

public class WrappedEntityEventPacket extends WrappedPacket {
    private final Packet<?> packet;

    public WrappedEntityEventPacket(FakeEntityImpl entity, byte value) {
        // The byte is passed through unchanged; its meaning is decided by the client.
        this.packet = new PacketPlayOutEntityStatus(entity.getNmsEntity(), value);
    }

    @Override
    public Packet<?> getPacket() {
        return this.packet;
    }
}
