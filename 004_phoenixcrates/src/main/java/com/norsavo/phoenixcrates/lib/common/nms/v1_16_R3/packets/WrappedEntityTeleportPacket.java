/*
 * Wraps a teleport packet holding the fake entity's absolute position and rotation, captured at
 * construction.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_16_R3.packets;

import com.norsavo.phoenixcrates.lib.common.nms.v1_16_R3.entity.FakeEntityImpl;

import net.minecraft.server.v1_16_R3.Packet;
import net.minecraft.server.v1_16_R3.PacketPlayOutEntityTeleport;

public class WrappedEntityTeleportPacket extends WrappedPacket {
    private final Packet<?> packet;

    public WrappedEntityTeleportPacket(FakeEntityImpl entity) {
        // Build this after setPositionAndRotation, because the position is read here and not when
        // the packet is sent.
        this.packet = new PacketPlayOutEntityTeleport(entity.getNmsEntity());
    }

    @Override
    public Packet<?> getPacket() {
        return packet;
    }
}
