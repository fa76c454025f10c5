/*
 * Builds, once at construction, a packet telling clients to remove the fake entity with the
 * numeric id it reads, and returns that same stored packet on every getPacket call.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_21_R9.packets;

import com.norsavo.phoenixcrates.lib.common.nms.v1_21_R9.entity.FakeEntityImpl;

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
