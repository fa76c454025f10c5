/*
 * Wraps an entity status packet that carries the given event byte for a fake entity's server-side
 * entity. It is built once at construction, so every player it is sent to gets the same packet
 * instance.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_19_R4.packets;

import com.norsavo.phoenixcrates.lib.common.nms.v1_19_R4.entity.FakeEntityImpl;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.PacketPlayOutEntityStatus;

public class WrappedEntityEventPacket extends WrappedPacket {

    private final Packet<?> packet;

    public WrappedEntityEventPacket(FakeEntityImpl fakeEntity, byte eventId) {
        this.packet = new PacketPlayOutEntityStatus(fakeEntity.getNmsEntity(), eventId);
    }

    @Override
    public Packet<?> getPacket() {
        return packet;
    }
}
