/*
 * Wraps a destroy packet for one fake entity, built once from the entity's id in the constructor
 * and returned unchanged by each getPacket call.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_16_R2.packets;

import com.norsavo.phoenixcrates.lib.common.nms.v1_16_R2.entity.FakeEntityImpl;

import net.minecraft.server.v1_16_R2.Packet;
import net.minecraft.server.v1_16_R2.PacketPlayOutEntityDestroy;

public class WrappedEntityDestroyPacket extends WrappedPacket {
    private final Packet<?> packet;

    public WrappedEntityDestroyPacket(FakeEntityImpl entity) {
        packet = new PacketPlayOutEntityDestroy(entity.getId());
    }

    @Override
    public Packet<?> getPacket() {
        return packet;
    }
}
