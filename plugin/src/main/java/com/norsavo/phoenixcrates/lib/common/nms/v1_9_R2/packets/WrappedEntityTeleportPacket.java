/*
 * Wraps a v1_9_R2 teleport packet that moves a fake entity on clients to where its NMS entity
 * stands. The packet is built once when the wrapper is constructed.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_9_R2.packets;

import com.norsavo.phoenixcrates.lib.common.nms.v1_9_R2.entity.FakeEntityImpl;

import net.minecraft.server.v1_9_R2.Packet;
import net.minecraft.server.v1_9_R2.PacketPlayOutEntityTeleport;

public class WrappedEntityTeleportPacket extends WrappedPacket {

    private final Packet<?> packet;

    public WrappedEntityTeleportPacket(FakeEntityImpl entity) {
        this.packet = new PacketPlayOutEntityTeleport(entity.getNmsEntity());
    }

    @Override
    public Packet<?> getPacket() {
        return packet;
    }
}
