/*
 * Captures the fake entity's current position through a static factory on the position-sync packet
 * class, once at construction, so later moves need a new wrapper.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_21_R9.packets;

import com.norsavo.phoenixcrates.lib.common.nms.v1_21_R9.entity.FakeEntityImpl;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundEntityPositionSyncPacket;

public class WrappedEntityTeleportPacket extends WrappedPacket {

    private final Packet<?> packet;

    public WrappedEntityTeleportPacket(FakeEntityImpl entity) {
        packet = ClientboundEntityPositionSyncPacket.a(entity.getNmsEntity());
    }

    @Override
    public Packet<?> getPacket() {
        return packet;
    }
}
