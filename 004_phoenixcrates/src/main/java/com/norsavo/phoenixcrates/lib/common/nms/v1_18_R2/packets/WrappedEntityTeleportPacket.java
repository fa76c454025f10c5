/*
 * Holds a PacketPlayOutEntityTeleport built from a fake entity's NMS handle when the wrapper is
 * constructed. getPacket returns that same instance on every send.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_18_R2.packets;

import com.norsavo.phoenixcrates.lib.common.nms.v1_18_R2.entity.FakeEntityImpl;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.PacketPlayOutEntityTeleport;

public class WrappedEntityTeleportPacket extends WrappedPacket {

    private final Packet<?> packet;

    public WrappedEntityTeleportPacket(FakeEntityImpl entity) {
        // Position is read from the NMS entity here, at construction.
        this.packet = new PacketPlayOutEntityTeleport(entity.getNmsEntity());
    }

    @Override
    public Packet<?> getPacket() {
        return packet;
    }
}
