/*
 * Wraps a PacketPlayOutEntityDestroy for a single fake entity so that callers can send it through
 * the WrappedPacket interface.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_21_R7.packets;

import com.norsavo.phoenixcrates.lib.common.nms.v1_21_R7.entity.FakeEntityImpl;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.PacketPlayOutEntityDestroy;

public class WrappedEntityDestroyPacket extends WrappedPacket {

    private final Packet<?> packet;

    public WrappedEntityDestroyPacket(FakeEntityImpl fakeEntity) {
        // The packet is built once from the entity id, and every getPacket call returns this same
        // instance.
        this.packet = new PacketPlayOutEntityDestroy(fakeEntity.getId());
    }

    @Override
    public Packet<?> getPacket() {
        return this.packet;
    }
}
