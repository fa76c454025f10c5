/*
 * Wraps a position-sync packet made by the static factory on ClientboundEntityPositionSyncPacket
 * from the fake entity's NMS entity. It is captured once in the constructor and reused on every
 * getPacket call.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_21_R3.packets;

import com.norsavo.phoenixcrates.lib.common.nms.v1_21_R3.entity.FakeEntityImpl;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundEntityPositionSyncPacket;

public class WrappedEntityTeleportPacket extends WrappedPacket {

    private final Packet<?> packet;

    public WrappedEntityTeleportPacket(FakeEntityImpl entity) {
        this.packet = ClientboundEntityPositionSyncPacket.a(entity.getNmsEntity());
    }

    @Override
    public Packet<?> getPacket() {
        return packet;
    }

}
