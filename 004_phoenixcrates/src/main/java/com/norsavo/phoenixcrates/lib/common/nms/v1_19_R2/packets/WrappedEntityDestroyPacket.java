/*
 * Builds a destroy packet for the fake entity's id once, when constructed, and returns that same
 * instance from every getPacket call, so each send reuses one packet.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_19_R2.packets;

import com.norsavo.phoenixcrates.lib.common.nms.v1_19_R2.entity.FakeEntityImpl;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.PacketPlayOutEntityDestroy;

public class WrappedEntityDestroyPacket extends WrappedPacket {

    private final Packet<?> packet;

    public WrappedEntityDestroyPacket(FakeEntityImpl entity) {
        this.packet = new PacketPlayOutEntityDestroy(entity.getId());
    }

    @Override
    public Packet<?> getPacket() {
        return packet;
    }
}
