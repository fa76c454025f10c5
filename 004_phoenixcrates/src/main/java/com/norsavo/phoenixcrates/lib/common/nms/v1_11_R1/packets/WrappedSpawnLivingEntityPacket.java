/*
 * Wraps a living-entity spawn packet built from the NMS entity of a living fake entity. The packet
 * is created once in the constructor and every getPacket call returns it.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_11_R1.packets;

import com.norsavo.phoenixcrates.lib.common.nms.v1_11_R1.entity.FakeLivingEntityImpl;

import net.minecraft.server.v1_11_R1.Packet;
import net.minecraft.server.v1_11_R1.PacketPlayOutSpawnEntityLiving;

public class WrappedSpawnLivingEntityPacket extends WrappedPacket {

    private final Packet<?> packet;

    public WrappedSpawnLivingEntityPacket(FakeLivingEntityImpl entity) {
        this.packet = new PacketPlayOutSpawnEntityLiving(entity.getNmsEntity());
    }

    @Override
    public Packet<?> getPacket() {
        return this.packet;
    }
}
