/*
 * Wraps a living-entity spawn packet built from a fake living entity's server entity; the packet
 * is created once in the constructor and reused on every send.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_16_R2.packets;

import com.norsavo.phoenixcrates.lib.common.nms.v1_16_R2.entity.FakeLivingEntityImpl;

import net.minecraft.server.v1_16_R2.Packet;
import net.minecraft.server.v1_16_R2.PacketPlayOutSpawnEntityLiving;

public class WrappedSpawnLivingEntityPacket extends WrappedPacket {
    private final Packet<?> packet;

    public WrappedSpawnLivingEntityPacket(FakeLivingEntityImpl entity) {
        packet = new PacketPlayOutSpawnEntityLiving(entity.getNmsEntity());
    }

    @Override
    public Packet<?> getPacket() {
        return packet;
    }
}
