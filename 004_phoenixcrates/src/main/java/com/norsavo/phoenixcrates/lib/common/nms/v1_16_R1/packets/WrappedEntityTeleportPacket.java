/*
 * Wraps a teleport packet built from the fake entity's server entity. It is made once, in the
 * constructor, and the same packet object goes out on every send.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_16_R1.packets;

import com.norsavo.phoenixcrates.lib.common.nms.v1_16_R1.entity.FakeEntityImpl;

import net.minecraft.server.v1_16_R1.Packet;
import net.minecraft.server.v1_16_R1.PacketPlayOutEntityTeleport;

public class WrappedEntityTeleportPacket extends WrappedPacket {
    private final Packet<?> packet;

    public WrappedEntityTeleportPacket(FakeEntityImpl entity){
        this.packet = new PacketPlayOutEntityTeleport(entity.getNmsEntity());
    }

    @Override
    public Packet<?> getPacket() {
        return packet;
    }
}
