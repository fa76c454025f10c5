/*
 * Builds a 1.13 entity-teleport packet from the fake entity's NMS entity when constructed, using
 * its position and rotation; getPacket returns that one packet for every send.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_13_R2.packets;

import com.norsavo.phoenixcrates.lib.common.nms.v1_13_R2.entity.FakeEntityImpl;

import net.minecraft.server.v1_13_R2.Packet;
import net.minecraft.server.v1_13_R2.PacketPlayOutEntityTeleport;

public class WrappedEntityTeleportPacket extends WrappedPacket {

    private final Packet<?> packet;

    public WrappedEntityTeleportPacket(FakeEntityImpl entity) {
        this.packet = new PacketPlayOutEntityTeleport(entity.getNmsEntity());
    }

    @Override
    public Packet<?> getPacket() {
        return this.packet;
    }
}
