/*
 * Wraps a ClientboundEntityPositionSyncPacket made by the packet's static factory a() from the
 * fake entity's NMS entity. It is created once in the constructor and returned unchanged
 * afterwards.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_21_R10.packets;

import com.norsavo.phoenixcrates.lib.common.nms.v1_21_R10.entity.FakeEntityImpl;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundEntityPositionSyncPacket;

public class WrappedEntityTeleportPacket extends WrappedPacket {

    private final Packet<?> packet;

    public WrappedEntityTeleportPacket(FakeEntityImpl entity) {
        packet = ClientboundEntityPositionSyncPacket.a(entity.getNmsEntity());
    }

    @Override
    public Packet<?> getPacket() {
        return this.packet;
    }
}
