/*
 * Builds a teleport packet from the fake's NMS entity when constructed; a later move needs a new
 * wrapper, because this one keeps its original packet.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_12_R1.packets;

import com.norsavo.phoenixcrates.lib.common.nms.v1_12_R1.entity.FakeEntityImpl;

import net.minecraft.server.v1_12_R1.Packet;
import net.minecraft.server.v1_12_R1.PacketPlayOutEntityTeleport;

public class WrappedEntityTeleportPacket extends WrappedPacket {
    
    private final Packet<?> packet;

    public WrappedEntityTeleportPacket(FakeEntityImpl entity) {
        packet = new PacketPlayOutEntityTeleport(entity.getNmsEntity());
    }

    @Override
    public Packet<?> getPacket() {
        return packet;
    }
}
