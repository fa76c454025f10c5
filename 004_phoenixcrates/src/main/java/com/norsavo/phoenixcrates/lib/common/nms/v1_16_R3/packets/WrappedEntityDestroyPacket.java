/*
 * Builds, once at construction, a packet that tells clients to remove the fake entity, identified
 * by its id.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_16_R3.packets;

import com.norsavo.phoenixcrates.lib.common.nms.v1_16_R3.entity.FakeEntityImpl;

import net.minecraft.server.v1_16_R3.Packet;
import net.minecraft.server.v1_16_R3.PacketPlayOutEntityDestroy;

public class WrappedEntityDestroyPacket extends WrappedPacket {
    private final Packet<?> packet;

    public WrappedEntityDestroyPacket(FakeEntityImpl fakeEntity) {
        // Only the id is captured, so later changes to the entity do not alter this packet.
        this.packet = new PacketPlayOutEntityDestroy(fakeEntity.getId());
    }

    @Override
    public Packet<?> getPacket() {
        return packet;
    }
}
