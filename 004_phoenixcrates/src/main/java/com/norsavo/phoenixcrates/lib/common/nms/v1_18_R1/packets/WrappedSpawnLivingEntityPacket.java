/*
 * Wraps the spawn packet for living fake entities, which FakeLivingEntityImpl.prepareSpawnPacket
 * returns instead of the generic spawn wrapper. The packet is built from the NMS entity at
 * construction.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_18_R1.packets;

import com.norsavo.phoenixcrates.lib.common.nms.v1_18_R1.entity.FakeLivingEntityImpl;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.PacketPlayOutSpawnEntityLiving;

public class WrappedSpawnLivingEntityPacket extends WrappedPacket {
    private final Packet<?> packet;

    public WrappedSpawnLivingEntityPacket(FakeLivingEntityImpl livingEntity) {
        this.packet = new PacketPlayOutSpawnEntityLiving(livingEntity.getNmsEntity());
    }

    @Override
    public Packet<?> getPacket() {
        return packet;
    }
}
