/*
 * Wraps a ClientboundEntityPositionSyncPacket obtained from the packet's static factory a for one
 * fake entity.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_21_R7.packets;

import com.norsavo.phoenixcrates.lib.common.nms.v1_21_R7.entity.FakeEntityImpl;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundEntityPositionSyncPacket;

public class WrappedEntityTeleportPacket extends WrappedPacket {

    private final Packet<?> packet;

    public WrappedEntityTeleportPacket(FakeEntityImpl fakeEntity) {
        // The packet is made at construction from the server entity, and getPacket returns that
        // instance each time.
        this.packet = ClientboundEntityPositionSyncPacket.a(fakeEntity.getNmsEntity());
    }

    @Override
    public Packet<?> getPacket() {
        return this.packet;
    }
}
