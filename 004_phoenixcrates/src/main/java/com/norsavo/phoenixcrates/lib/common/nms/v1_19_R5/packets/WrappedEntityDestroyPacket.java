/*
 * Wraps a destroy packet for one fake entity, built once from entity.getId() at construction, so
 * getPacket returns the same instance for every player it is sent to.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_19_R5.packets;

import com.norsavo.phoenixcrates.lib.common.nms.v1_19_R5.entity.FakeEntityImpl;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.PacketPlayOutEntityDestroy;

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
