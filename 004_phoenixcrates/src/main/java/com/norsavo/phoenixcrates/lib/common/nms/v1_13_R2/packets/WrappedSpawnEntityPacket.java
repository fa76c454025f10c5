/*
 * Builds a 1.13 spawn-object packet when constructed, from the NMS entity and the network id taken
 * from the fake entity's type; getPacket returns that same packet for every send.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_13_R2.packets;

import com.norsavo.phoenixcrates.lib.common.nms.v1_13_R2.entity.FakeEntityImpl;

import net.minecraft.server.v1_13_R2.Packet;
import net.minecraft.server.v1_13_R2.PacketPlayOutSpawnEntity;

public class WrappedSpawnEntityPacket extends WrappedPacket {

    private final Packet<?> packet;

    public WrappedSpawnEntityPacket(FakeEntityImpl entity) {
        this.packet = new PacketPlayOutSpawnEntity(entity.getNmsEntity(), entity.getType().getNetworkId());
    }

    @Override
    public Packet<?> getPacket() {
        return this.packet;
    }
}
