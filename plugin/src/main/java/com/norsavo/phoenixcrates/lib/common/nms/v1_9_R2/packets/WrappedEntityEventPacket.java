/*
 * Wraps a v1_9_R2 entity-status packet that signals a one-byte event for a fake entity.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_9_R2.packets;

import com.norsavo.phoenixcrates.lib.common.nms.v1_9_R2.entity.FakeEntityImpl;

import net.minecraft.server.v1_9_R2.Packet;
import net.minecraft.server.v1_9_R2.PacketPlayOutEntityStatus;

public class WrappedEntityEventPacket extends WrappedPacket {

    private final Packet<?> packet;

    public WrappedEntityEventPacket(FakeEntityImpl entity, byte event) {
        // The packet is built from the underlying NMS entity and the given event byte, not from
        // the wrapper's id.
        this.packet = new PacketPlayOutEntityStatus(entity.getNmsEntity(), event);
    }

    @Override
    public Packet<?> getPacket() {
        return packet;
    }
}
