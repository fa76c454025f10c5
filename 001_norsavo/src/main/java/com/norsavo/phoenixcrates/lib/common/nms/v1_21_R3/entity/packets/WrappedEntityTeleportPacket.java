/*
 * Wraps a position-sync packet built from a fake entity's underlying server entity. The packet is
 * created once in the constructor, so every getPacket call returns that same object.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_21_R3.entity.packets;

import com.norsavo.phoenixcrates.lib.common.nms.v1_21_R3.entity.FakeEntityImpl;
import com.norsavo.phoenixcrates.lib.common.nms.v1_21_R3.packets.WrappedPacket;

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
