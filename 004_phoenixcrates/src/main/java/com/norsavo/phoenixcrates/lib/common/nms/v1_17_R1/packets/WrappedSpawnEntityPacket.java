/*
 * Builds a generic spawn packet from a fake entity's NMS entity plus the network id of its
 * FakeEntityType. The packet is created once, in the constructor, and returned by every getPacket
 * call.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_17_R1.packets;

import com.norsavo.phoenixcrates.lib.common.nms.v1_17_R1.entity.FakeEntityImpl;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.PacketPlayOutSpawnEntity;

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
