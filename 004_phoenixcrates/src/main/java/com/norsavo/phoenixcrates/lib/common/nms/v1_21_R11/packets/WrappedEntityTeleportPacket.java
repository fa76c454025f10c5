/*
 * Wraps a position sync packet made by the static factory a from the fake entity's NMS object. It
 * is created once in the constructor and reused by every getPacket call.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_21_R11.packets;

import com.norsavo.phoenixcrates.lib.common.nms.v1_21_R11.entity.FakeEntityImpl;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundEntityPositionSyncPacket;

public class WrappedEntityTeleportPacket extends WrappedPacket {

    private final Packet<?> packet;

    public WrappedEntityTeleportPacket(FakeEntityImpl entity) {
        this.packet = ClientboundEntityPositionSyncPacket.a(entity.getNmsEntity());
    }

    @Override
    public Packet<?> getPacket() {
        return this.packet;
    }

}
