/*
 * Wraps the living-entity spawn packet, built once from the server entity of a
 * FakeLivingEntityImpl; that class's prepareSpawnPacket creates it, and the constructor accepts
 * only living fakes.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_14_R1.packets;

import com.norsavo.phoenixcrates.lib.common.nms.v1_14_R1.entity.FakeLivingEntityImpl;

import net.minecraft.server.v1_14_R1.Packet;
import net.minecraft.server.v1_14_R1.PacketPlayOutSpawnEntityLiving;

public class WrappedSpawnLivingEntityPacket extends WrappedPacket {

    private final Packet<?> packet;

    public WrappedSpawnLivingEntityPacket(FakeLivingEntityImpl entity) {
        this.packet = new PacketPlayOutSpawnEntityLiving(entity.getNmsEntity());
    }

    @Override
    public Packet<?> getPacket() {
        return packet;
    }
}
