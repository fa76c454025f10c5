/*
 * Wraps a generic spawn packet built from a fake entity's server entity and the network id of its
 * fake type, created once and reused.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_16_R2.packets;

import com.norsavo.phoenixcrates.lib.common.nms.v1_16_R2.entity.FakeEntityImpl;

import net.minecraft.server.v1_16_R2.Packet;
import net.minecraft.server.v1_16_R2.PacketPlayOutSpawnEntity;

public class WrappedSpawnEntityPacket extends WrappedPacket {
    private final Packet<?> packet;

    public WrappedSpawnEntityPacket(FakeEntityImpl entity) {
        packet = new PacketPlayOutSpawnEntity(entity.getNmsEntity(), entity.getType().getNetworkId());
    }

    @Override
    public Packet<?> getPacket() {
        return packet;
    }
}
