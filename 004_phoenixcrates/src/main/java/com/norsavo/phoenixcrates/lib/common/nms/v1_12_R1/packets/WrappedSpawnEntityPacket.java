/*
 * Builds the generic spawn packet from the fake's NMS entity and the network id of its
 * FakeEntityType. Living fakes use the living spawn packet instead, through the prepareSpawnPacket
 * override in FakeLivingEntityImpl.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_12_R1.packets;

import com.norsavo.phoenixcrates.lib.common.nms.v1_12_R1.entity.FakeEntityImpl;

import net.minecraft.server.v1_12_R1.Packet;
import net.minecraft.server.v1_12_R1.PacketPlayOutSpawnEntity;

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
