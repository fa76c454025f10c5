/*
 * Wraps a position sync packet for the fake entity, made once at construction by the packet
 * class's static factory a(...) with the NMS entity rather than by a constructor, and returned
 * unchanged by getPacket().
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_21_R6.packets;

import com.norsavo.phoenixcrates.lib.common.nms.v1_21_R6.entity.FakeEntityImpl;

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
