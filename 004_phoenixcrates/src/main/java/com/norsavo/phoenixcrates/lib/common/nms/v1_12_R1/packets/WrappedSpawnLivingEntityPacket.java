/*
 * Builds the living-entity spawn packet from a living fake's NMS entity.
 * FakeLivingEntityImpl.prepareSpawnPacket returns it, so living and equipable fakes spawn this
 * way.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_12_R1.packets;

import com.norsavo.phoenixcrates.lib.common.nms.v1_12_R1.entity.FakeLivingEntityImpl;

import net.minecraft.server.v1_12_R1.Packet;
import net.minecraft.server.v1_12_R1.PacketPlayOutSpawnEntityLiving;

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
