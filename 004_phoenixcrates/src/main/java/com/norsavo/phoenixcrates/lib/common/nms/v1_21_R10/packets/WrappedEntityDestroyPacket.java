/*
 * Wraps a packet that removes a fake entity for clients. It is built once in the constructor from
 * the entity's getId() and handed back unchanged by every getPacket call.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_21_R10.packets;

import com.norsavo.phoenixcrates.lib.common.nms.v1_21_R10.entity.FakeEntityImpl;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.PacketPlayOutEntityDestroy;

public class WrappedEntityDestroyPacket extends WrappedPacket {

    private final Packet<?> packet;

    public WrappedEntityDestroyPacket(FakeEntityImpl entity) {
        packet = new PacketPlayOutEntityDestroy(entity.getId());
    }

    @Override
    public Packet<?> getPacket() {
        return this.packet;
    }
}
